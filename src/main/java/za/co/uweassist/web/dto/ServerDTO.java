package za.co.uweassist.web.dto;

import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/** A grader server: the COM port it talks on, the stations it serves and its message timing. */
@Getter
@Setter
public class ServerDTO
{
	private UUID id;
	private Integer serverNumber;
	private Boolean enabled;
	private Integer firstStation;
	private Integer lastStation;
	private Connection connection;
	private Properties properties;
	private List<GraderDTO> graders;

	@Getter
	@Setter
	public static class Connection
	{
		private Integer comPort;
		private String comPortStatus;
	}

	/** Delays, timeouts and retries, for general and statistics messages. */
	@Getter
	@Setter
	public static class Properties
	{
		private Integer generalMessageDelay;
		private Integer generalMessageTimeout;
		private Integer generalMessageRetry;
		private Integer getStatisticsMessageDelay;
		private Integer getStatisticsMessageTimeout;
		private Integer getStatisticsMessageRetry;
	}
}
