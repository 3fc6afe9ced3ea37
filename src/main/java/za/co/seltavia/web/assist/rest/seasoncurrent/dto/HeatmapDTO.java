/*
 * Holds a flat list of heatmap cells, each tying a time bucket label and a station to one numeric
 * value, plus a bucket-size label that starts as "15m". Setters return the same instance so a
 * caller can chain them while building a response.
 */
package za.co.seltavia.web.assist.rest.seasoncurrent.dto;

import java.util.ArrayList;
import java.util.List;

/** Heatmap: rows=time buckets (e.g., 15-min), columns=stations */
public class HeatmapDTO {

    /**
     * A plain string that is never parsed or checked; nothing here ties it to the timeBucket
     * labels of the cells.
     */
    private String buckets = "15m"; // bucket size
    private List<Cell> data = new ArrayList<>();

    public String getBuckets() {
        return buckets;
    }

    public HeatmapDTO setBuckets(String buckets) {
        this.buckets = buckets;
        return this;
    }

    public List<Cell> getData() {
        return data;
    }

    public HeatmapDTO setData(List<Cell> data) {
        // A null list is swapped for a new empty one, so getData never returns null; a non-null
        // list is kept by reference, so later changes by the caller show through.
        this.data = data == null ? new ArrayList<>() : data;
        return this;
    }

    /**
     * One heatmap entry; rows and columns are not stored, so a consumer must group cells by
     * timeBucket and stationId. Unset fields read as null strings and 0.0.
     */
    public static class Cell {
        /** time bucket label */
        private String timeBucket;
        /** station id (String) */
        private String stationId;
        /** station name for labels/tooltips */
        private String stationName;
        /** metric value (e.g., units/hr) */
        private double value;

        public String getTimeBucket() {
            return timeBucket;
        }

        public Cell setTimeBucket(String timeBucket) {
            this.timeBucket = timeBucket;
            return this;
        }

        public String getStationId() {
            return stationId;
        }

        public Cell setStationId(String stationId) {
            this.stationId = stationId;
            return this;
        }

        public String getStationName() {
            return stationName;
        }

        public Cell setStationName(String stationName) {
            this.stationName = stationName;
            return this;
        }

        public double getValue() {
            return value;
        }

        public Cell setValue(double value) {
            this.value = value;
            return this;
        }
    }
}
