/*
 * Holds two lists of stations ranked by average EKW per hour, one for the highest and one for the
 * lowest. The lists are filled from outside: nothing here sorts them, limits their length or stops
 * a station from appearing in both. Setters chain and turn null into an empty list.
 */
package za.co.seltavia.web.assist.rest.seasoncurrent.dto;

import java.util.ArrayList;
import java.util.List;

/** Top/bottom stations by average EKW/hour */
public class StationsAvgEkwDTO {

    private List<Entry> top = new ArrayList<>();
    private List<Entry> bottom = new ArrayList<>();

    public List<Entry> getTop() {
        return top;
    }

    public StationsAvgEkwDTO setTop(List<Entry> top) {
        // A non-null list is kept by reference without copying; the same holds for setBottom.
        this.top = (top == null) ? new ArrayList<>() : top;
        return this;
    }

    public List<Entry> getBottom() {
        return bottom;
    }

    public StationsAvgEkwDTO setBottom(List<Entry> bottom) {
        this.bottom = (bottom == null) ? new ArrayList<>() : bottom;
        return this;
    }

    /**
     * One row of either list; avgEkwPerHour is a primitive double, so an unset entry reports 0.0
     * rather than a missing value.
     */
    public static class Entry {
        /** station id (String) */
        private String stationId;
        /** display name for row labels */
        private String stationName;
        /** average EKW/hour */
        private double avgEkwPerHour;

        public String getStationId() {
            return stationId;
        }

        public Entry setStationId(String stationId) {
            this.stationId = stationId;
            return this;
        }

        public String getStationName() {
            return stationName;
        }

        public Entry setStationName(String stationName) {
            this.stationName = stationName;
            return this;
        }

        public double getAvgEkwPerHour() {
            return avgEkwPerHour;
        }

        public Entry setAvgEkwPerHour(double avgEkwPerHour) {
            this.avgEkwPerHour = avgEkwPerHour;
            return this;
        }
    }
}
