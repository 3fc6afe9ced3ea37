/*
 * Holds the chart rows and display settings that the data builder produces and the chart consumes.
 * Every field is public and mutable, and the no-argument constructor leaves them all at Java
 * defaults.
 */
package za.co.seltavia.web.assist.pages.tables.season;

import java.util.List;
import java.util.Map;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class DrillableSessionResult
{
    /**
     * One map per station in station-number order, keyed by station, packedBase, packedBonus,
     * avgEkw, targetEkw and zero, with wasteVal and avgWaste added only when showWaste is set.
     */
    public List<Map<String, Object>> rows;
    public boolean showWaste;
    public boolean showAverageEkw;
    public boolean showAverageWaste;
    public boolean wasteAsEkw;
    public boolean showLegend;
    /**
     * Largest packed or target EKW over all rows, or 0 when there are no rows.
     */
    public double yMax;
    /**
     * Most negative waste value across the rows, never above 0.
     */
    public double minWasteNeg;
    public String packedColour;
    public String packedBorder;
    public String bonusColour;
    public String bonusBorder;
    public String targetLine;
    public String wasteColour;
    public String wasteBorder;

    public DrillableSessionResult(List<Map<String, Object>> rows, boolean showWaste, boolean showAverageEkw,
            boolean showAverageWaste, boolean wasteAsEkw, boolean showLegend, double yMax, double minWasteNeg,
            String packedColour, String packedBorder, String bonusColour, String bonusBorder, String targetLine,
            String wasteColour, String wasteBorder)
    {
        this.rows = rows;
        this.showWaste = showWaste;
        this.showAverageEkw = showAverageEkw;
        this.showAverageWaste = showAverageWaste;
        this.wasteAsEkw = wasteAsEkw;
        this.showLegend = showLegend;
        this.yMax = yMax;
        this.minWasteNeg = minWasteNeg;
        this.packedColour = packedColour;
        this.packedBorder = packedBorder;
        this.bonusColour = bonusColour;
        this.bonusBorder = bonusBorder;
        this.targetLine = targetLine;
        this.wasteColour = wasteColour;
        this.wasteBorder = wasteBorder;
    }
}
