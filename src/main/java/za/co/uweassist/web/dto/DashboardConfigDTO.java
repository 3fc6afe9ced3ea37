/*
 * Holds one dashboard slide's settings as a Lombok bean: the station range it shows, a fill and
 * border colour string for each drawn series, and flags for the optional chart parts.
 * PackingSessionBonusStructureDTO embeds one as its displayConfig, and MonitorDTO keeps a list of
 * them as its slideshow, where order and interval place and time each slide.
 */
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
	/** How long the slide shows, in ms */
	private Integer interval;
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
	private String packedTextColour;
	private String bonusTextColour;
	private String wasteTextColour;
	private String wasteAverageLineColour;
	private String gridBackColour;
	private String gridLineColour;
	private String movingTargetLineColour;
	private String movingTargetBonusColour;
	private String movingTargetBonusColourBorder;
	private String movingTargetUnderColour;
	private String movingTargetUnderColourBorder;
	private String movingTargetUnderPositiveRateColour;
	private String movingTargetUnderPositiveRateColourBorder;
	/**
	 * Unlike the other show flags, showWaste is boxed, so it stays null rather than false when
	 * unset.
	 */
	private Boolean showWaste;
	/**
	 * The primitive flags start false, so a slide built without setting them shows no legend,
	 * title, target line or grid lines.
	 */
	private boolean showLegend;
	private boolean showTitle;
	private boolean showTargetLine;
	private boolean showWasteAverageLine;
	private boolean showAverageWasteLine;
	private boolean showAverageEkw;
	private boolean showGridLines;
	private boolean showXGridLines;
	private boolean showYGridLines;
	private boolean includeZeroStations;
	private boolean sortStationsByNumber;
}
