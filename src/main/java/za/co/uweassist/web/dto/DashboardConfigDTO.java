package za.co.uweassist.web.dto;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/** How a dashboard (a monitor slide) shows the stations: which stations, the colours and what is drawn. */
@Getter
@Setter
public class DashboardConfigDTO
{
	private UUID id;
	private String dashboardName;
	private String dashboardReportName;
	private String type;
	/** The slide's place in a monitor's slideshow. */
	private Integer order;
	private Integer startStation;
	private Integer endStation;
	private String packedColour;
	private String packedBorderColour;
	private String bonusColour;
	private String bonusBorderColour;
	private String wasteColour;
	private String wasteBorderColour;
	private String targetLineColour;
	private String targetLineBorderColour;
	private Boolean showWaste;
	private boolean showLegend;
	private boolean showTitle;
	private boolean showTargetLine;
	private boolean showWasteAverageLine;
	private boolean showAverageEkw;
	private boolean showGridLines;
	private boolean showXGridLines;
	private boolean showYGridLines;
	private boolean includeZeroStations;
	private boolean sortStationsByNumber;
}
