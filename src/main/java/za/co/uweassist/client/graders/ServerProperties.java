package za.co.uweassist.client.graders;

import jakarta.persistence.Embeddable;
import lombok.Getter;
import lombok.Setter;

/**
 * The grader server's message timing: delays, timeouts and retries, for general and statistics messages
 */
@Embeddable
@Getter
@Setter
public class ServerProperties
{
	private Integer generalMessageDelay;
	private Integer generalMessageTimeout;
	private Integer generalMessageRetry;
	private Integer getStatisticsMessageDelay;
	private Integer getStatisticsMessageTimeout;
	private Integer getStatisticsMessageRetry;
}
