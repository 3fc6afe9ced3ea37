/*
 * Groups the rows of three report tables: scale packout and barcode packout share the wide Row
 * layout, while session intake and waste uses the narrower SessionRow. The constructor and setters
 * keep each table holder and each rows list non-null, with null arguments replaced by fresh empty
 * holders or lists. Row and SessionRow expose public boxed fields, so any column can be left null,
 * unlike the primitive doubles in the chart types.
 */
package za.co.seltavia.web.assist.rest.seasoncurrent.dto;

import java.util.ArrayList;
import java.util.List;

public class TablesDTO {

    private ScalePackout scalePackout;
    private BarcodePackout barcodePackout;
    private SessionIntakeWaste sessionIntakeWaste;

    /**
     * Each holder is created up front so that calls such as getScalePackout().getRows().add(row)
     * work on a fresh instance without a null check.
     */
    public TablesDTO() {
        this.scalePackout = new ScalePackout();
        this.barcodePackout = new BarcodePackout();
        this.sessionIntakeWaste = new SessionIntakeWaste();
    }

    public ScalePackout getScalePackout() {
        return scalePackout;
    }

    public TablesDTO setScalePackout(ScalePackout scalePackout) {
        // Null resets to a new empty holder rather than being stored; a non-null holder is kept by
        // reference.
        this.scalePackout = scalePackout == null ? new ScalePackout() : scalePackout;
        return this;
    }

    public BarcodePackout getBarcodePackout() {
        return barcodePackout;
    }

    public TablesDTO setBarcodePackout(BarcodePackout barcodePackout) {
        this.barcodePackout = barcodePackout == null ? new BarcodePackout() : barcodePackout;
        return this;
    }

    public SessionIntakeWaste getSessionIntakeWaste() {
        return sessionIntakeWaste;
    }

    public TablesDTO setSessionIntakeWaste(SessionIntakeWaste sessionIntakeWaste) {
        this.sessionIntakeWaste = sessionIntakeWaste == null ? new SessionIntakeWaste() : sessionIntakeWaste;
        return this;
    }

    /**
     * ScalePackout and BarcodePackout have the same shape, a list of Row, but are distinct types,
     * so one cannot be assigned where the other is expected.
     */
    public static class ScalePackout {
        private List<Row> rows = new ArrayList<>();

        public List<Row> getRows() {
            return rows;
        }

        public ScalePackout setRows(List<Row> rows) {
            this.rows = rows == null ? new ArrayList<>() : rows;
            return this;
        }
    }

    public static class BarcodePackout {
        private List<Row> rows = new ArrayList<>();

        public List<Row> getRows() {
            return rows;
        }

        public BarcodePackout setRows(List<Row> rows) {
            this.rows = rows == null ? new ArrayList<>() : rows;
            return this;
        }
    }

    public static class SessionIntakeWaste {
        private List<SessionRow> rows = new ArrayList<>();

        public List<SessionRow> getRows() {
            return rows;
        }

        public SessionIntakeWaste setRows(List<SessionRow> rows) {
            this.rows = rows == null ? new ArrayList<>() : rows;
            return this;
        }
    }

    /**
     * Public mutable fields with no accessors; every field starts null. Each measure (units,
     * boxes, pallets, weight, EKW count, EKW equivalent) has three difference columns, against
     * barcode, scale and intake, and all of them are stored as given with no computation in this
     * class.
     */
    public static class Row {
        // ===== Left columns =====
        public String  rowId;
        public String  sessionName;
        public String  lineName;
        public String  stationName;
        public Integer stationNumber;
        public Integer staffCountAtStation;
        public String  packInstructionName;
        public String  type;

        // ===== Middle block (units split) =====
        public Integer count;
        public Double  units;
        public Double  boxes;
        public Double  pallets;
        public Double  unitsVsBarcode;
        public Double  unitsVsScale;

        // Intake difference for units
        public Double  unitsVsIntake;

        public Double  boxesVsBarcode;
        public Double  boxesVsScale;
        public Double  boxesVsIntake;

        public Double  palletsVsBarcode;
        public Double  palletsVsScale;
        public Double  palletsVsIntake;

        public Double  weight;         // kg
        public Double  weightVsBarcode;
        public Double  weightVsScale;
        public Double  weightVsIntake; // kg difference vs intake

        // ===== EKW columns =====
        public Double ekwCount;
        public Double ekwEquivalent;

        // ===== EKW difference columns =====
        public Double ekwCountVsBarcode;
        public Double ekwCountVsScale;
        public Double ekwCountVsIntake;

        public Double ekwEquivalentVsBarcode;
        public Double ekwEquivalentVsScale;
        public Double ekwEquivalentVsIntake;

        // ===== Target & Waste =====
        public Double  targetEkw;
        /**
         * Waste is kept as a count, in kilograms and as two percentages, one against scale and one
         * for barcode; none is derived from another here.
         */
        public Integer wasteCount;
        public Double  wasteKg;
        public Double  wastePercentageVsScale;
        public Double  wastePercentageBarcode;

        // ===== Extra line columns =====
        public Integer locks;
        public String last;
    }

    /**
     * One row per session with kilogram totals and their percentages for intake, packed and waste;
     * each percentage is stored independently, so nothing here checks it against the kilogram
     * columns or that the three add up to any total.
     */
    public static class SessionRow {
        public String  rowId;
        public String  sessionName;
        public Double  intakeKg;
        public Double  intakePct;
        public Double  packedKg;
        public Double  packedPct;
        public Double  wasteKg;
        public Double  wastePct;
    }
}
