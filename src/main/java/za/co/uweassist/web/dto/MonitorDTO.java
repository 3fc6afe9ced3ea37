package za.co.uweassist.web.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/** A monitor of a packing shed, its screen position and the dashboards it cycles through. */
@Getter
@Setter
public class MonitorDTO
{
	private UUID id;
	private Integer monitorNumber;
	private String monitorName;
	private Integer monitorXPosition;
	private Integer monitorXWidth;
	private List<DashboardConfigDTO> slideshow = new ArrayList<>();
}
