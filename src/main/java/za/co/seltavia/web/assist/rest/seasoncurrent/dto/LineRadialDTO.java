/*
 * Groups radial chart data per station: each Station carries an id, a display name and its own
 * list of angle and value points. Setters return the instance for chaining, and every list setter
 * replaces null with a new empty list, so the list getters never return null.
 */
package za.co.seltavia.web.assist.rest.seasoncurrent.dto;

import java.util.ArrayList;
import java.util.List;

/** Line (radial) chart: stations on angle, values on radius */
public class LineRadialDTO {

    private List<Station> stations = new ArrayList<>();

    public List<Station> getStations() {
        return stations;
    }

    public LineRadialDTO setStations(List<Station> stations) {
        // A non-null list is stored by reference, so the caller and this object share the same
        // list.
        this.stations = (stations == null) ? new ArrayList<>() : stations;
        return this;
    }

    /**
     * Points are kept in the order supplied; nothing here sorts them or checks that angles are
     * distinct.
     */
    public static class Station {
        /** station id (String) */
        private String stationId;
        /** display name for legend/series */
        private String name;
        /** points of the radial series */
        private List<Point> points = new ArrayList<>();

        public String getStationId() {
            return stationId;
        }

        public Station setStationId(String stationId) {
            this.stationId = stationId;
            return this;
        }

        public String getName() {
            return name;
        }

        public Station setName(String name) {
            this.name = name;
            return this;
        }

        public List<Point> getPoints() {
            return points;
        }

        public Station setPoints(List<Point> points) {
            this.points = (points == null) ? new ArrayList<>() : points;
            return this;
        }
    }

    /**
     * Both fields are primitive doubles, so an unset point sits at angle 0.0 with value 0.0; no
     * unit or range is enforced on the angle.
     */
    public static class Point {
        /** angle on the radial axis */
        private double angle;
        /** metric at this angle (e.g., units/hr) */
        private double value;

        public double getAngle() {
            return angle;
        }

        public Point setAngle(double angle) {
            this.angle = angle;
            return this;
        }

        public double getValue() {
            return value;
        }

        public Point setValue(double value) {
            this.value = value;
            return this;
        }
    }
}
