/*
 * Holds the per-station lines and a combined series for a chart of stations over time. Both use
 * the OverviewPoint type, so a station line and the combined series are made of the same
 * label-plus-value points; nothing here checks that their time labels line up or are in order.
 * Setters return the instance for chaining and swap null lists for empty ones.
 */
package za.co.seltavia.web.assist.rest.seasoncurrent.dto;

import java.util.ArrayList;
import java.util.List;

/** Stations over time: pattern lines + overview sums */
public class StationsOverTimeDTO {

    /**
     * One PatternSeries per station line, in whatever order the caller supplies.
     */
    private List<PatternSeries> pattern = new ArrayList<>();
    /**
     * The combined series; its values are stored as given, not derived here from the pattern
     * lines.
     */
    private List<OverviewPoint> overview = new ArrayList<>();

    public List<PatternSeries> getPattern() {
        return pattern;
    }

    public StationsOverTimeDTO setPattern(List<PatternSeries> pattern) {
        this.pattern = (pattern == null) ? new ArrayList<>() : pattern;
        return this;
    }

    public List<OverviewPoint> getOverview() {
        return overview;
    }

    public StationsOverTimeDTO setOverview(List<OverviewPoint> overview) {
        this.overview = (overview == null) ? new ArrayList<>() : overview;
        return this;
    }

    public static class PatternSeries {
        /** station id (String) */
        private String stationId;
        /** display name */
        private String name;
        /** datapoints for the station line */
        private List<OverviewPoint> data = new ArrayList<>();

        public String getStationId() {
            return stationId;
        }

        public PatternSeries setStationId(String stationId) {
            this.stationId = stationId;
            return this;
        }

        public String getName() {
            return name;
        }

        public PatternSeries setName(String name) {
            this.name = name;
            return this;
        }

        public List<OverviewPoint> getData() {
            return data;
        }

        public PatternSeries setData(List<OverviewPoint> data) {
            // Same null-to-empty rule as the outer setters; a non-null list is shared, not copied.
            this.data = (data == null) ? new ArrayList<>() : data;
            return this;
        }
    }

    /**
     * The time field is a free-form label with no parsing, so the only ordering the points have is
     * their position in the list.
     */
    public static class OverviewPoint {
        /** bucket label: "Day 1" | "09:00" | "Monday" */
        private String time;
        /** y-value (sum or average) */
        private double value;

        public String getTime() {
            return time;
        }

        public OverviewPoint setTime(String time) {
            this.time = time;
            return this;
        }

        public double getValue() {
            return value;
        }

        public OverviewPoint setValue(double value) {
            this.value = value;
            return this;
        }
    }
}
