package za.co.uweassist.client.graders;

import jakarta.persistence.Embeddable;
import lombok.Getter;
import lombok.Setter;

/**
 * How the grader server reaches its graders
 */
@Embeddable
@Getter
@Setter
public class ServerConnection
{
	private Integer comPort;
}
