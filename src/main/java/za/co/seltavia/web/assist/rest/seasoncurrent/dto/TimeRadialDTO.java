/*
 * Holds values for a time-of-day radial chart in two forms: one list keyed by hour and minute, and
 * one keyed by hour, minute and station id. The two lists are independent; nothing here links a
 * per-station value to its overall bucket or requires both lists to cover the same buckets.
 * Setters chain and replace null lists with empty ones.
 */
package za.co.seltavia.web.assist.rest.seasoncurrent.dto;

import java.util.ArrayList;
import java.util.List;

public class TimeRadialDTO {

    private List<HourValue> byHour = new ArrayList<>();
    private List<HourStationValue> byHourPerStation = new ArrayList<>();

    public List<HourValue> getByHour() {
        return byHour;
    }

    public TimeRadialDTO setByHour(List<HourValue> byHour) {
        // A non-null list is stored by reference, not copied.
        this.byHour = (byHour == null) ? new ArrayList<>() : byHour;
        return this;
    }

    public List<HourStationValue> getByHourPerStation() {
        return byHourPerStation;
    }

    public TimeRadialDTO setByHourPerStation(List<HourStationValue> byHourPerStation) {
        this.byHourPerStation = (byHourPerStation == null) ? new ArrayList<>() : byHourPerStation;
        return this;
    }

    /**
     * A bucket is the pair of hour and minute, so hour 9 with minute 0 and hour 9 with minute 30
     * are separate entries. The ranges in the field comments are not enforced: setHour and
     * setMinute store any int.
     */
    public static class HourValue {
        private int hour;     // 0..23
        private int minute;  // e.g., 15, 30, 45, 0
        private double value; // metric at this hour

        public int getHour() {
            return hour;
        }

        public HourValue setHour(int hour) {
            this.hour = hour;
            return this;
        }

        public int getMinute() {
            return minute;
        }

        public HourValue setMinute(int minute) {
            this.minute = minute;
            return this;
        }

        public double getValue() {
            return value;
        }

        public HourValue setValue(double value) {
            this.value = value;
            return this;
        }
    }

    /**
     * Same bucket pair as HourValue plus a stationId; unset fields read as 0 and null, so a fresh
     * entry looks like hour 0, minute 0, no station, value 0.0.
     */
    public static class HourStationValue {
        private int hour;          // 0..23
        private String stationId;  // station id as String
        private int minute;         // e.g., 15, 30, 45, 0
        private double value;      // metric

        public int getHour() {
            return hour;
        }

        public HourStationValue setHour(int hour) {
            this.hour = hour;
            return this;
        }

        public String getStationId() {
            return stationId;
        }

        public HourStationValue setStationId(String stationId) {
            this.stationId = stationId;
            return this;
        }

        public int getMinute() {
            return minute;
        }

        public HourStationValue setMinute(int minute) {
            this.minute = minute;
            return this;
        }

        public double getValue() {
            return value;
        }

        public HourStationValue setValue(double value) {
            this.value = value;
            return this;
        }
    }
}
