/*
 * Stores the chart settings of one dashboard slide or default, and orders slides by their order
 * value, then by id. Monitors keep their slides in a sorted set built on this ordering.
 */
package za.co.uweassist.client.dashboards;

import com.fasterxml.jackson.annotation.JsonIgnore;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;
import lombok.Getter;
import lombok.Setter;
import za.co.uweassist.client.graders.Monitor;

import java.util.Comparator;
import java.util.UUID;

/**
 * The look of a dashboard chart: a shed's default, or one slide of a monitor's slideshow (ordered by {@code order})
 */
@Entity
@Getter
@Setter
public class DashboardConfig implements Comparable<DashboardConfig>
{
	/**
	 * Missing order values sort after all set ones, and ties fall to the id: orders 1, none and 1
	 * with ids a before b give (1, a), (1, b), (none).
	 */
	private static final Comparator<DashboardConfig> ORDERING = Comparator.comparing(DashboardConfig::getOrder, Comparator.nullsLast(Integer::compareTo))
	                                                                      .thenComparing(DashboardConfig::getId, Comparator.nullsLast(UUID::compareTo));

	@Id
	private UUID id = UUID.randomUUID();

	/**
	 * JSON skips the monitor, so serializing a slide never walks back into the monitor and its
	 * slideshow; this side holds the link that the monitor's slideshow maps by.
	 */
	@JsonIgnore
	@ManyToOne(fetch = FetchType.EAGER)
	private Monitor monitor;

	/**
	 * The column name avoids the SQL keyword ORDER.
	 */
	@Column(name = "slide_order")
	private Integer order;

	private String packedColour;
	private String packedBorderColour;
	private String bonusColour;
	private String bonusBorderColour;
	private String targetLineColour;
	private String wasteColour;
	private String wasteBorderColour;
	private Boolean showWaste;
	/**
	 * Unlike the other show flags, which start as null, the legend starts as shown.
	 */
	private boolean showLegend = true;
	private Integer startStation;
	private Integer endStation;

	/** The chart the slide shows (its monitor picks it by this), its name and how long it shows, in ms */
	private String type;
	private String dashboardName;
	private String dashboardReportName;
	@Column(name = "slide_interval")
	private Integer interval;
	private Boolean showTitle;
	private Boolean showTargetLine;
	private Boolean showGridLines;
	private Boolean showAverageWasteLine;
	private String packedTextColour;
	private String bonusTextColour;
	private String wasteTextColour;
	private String targetLineBorderColour;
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

	@Override
	public int compareTo(DashboardConfig other)
	{
		// Two different slides with equal order and equal id compare as 0, so a sorted set keeps
		// only one of them.
		return this == other ? 0 : ORDERING.compare(this, other);
	}
}
