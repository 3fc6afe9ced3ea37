/*
 * Carries two lists of instruction and value pairs, one for scale and one for barcode, with
 * Lombok-generated accessors; both lists start empty rather than null.
 */
package za.co.seltavia.web.assist.rest.seasoncurrent.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class InstructionsPieDTO {
    @Getter @Setter private List<Item> scale = new ArrayList<>();
    @Getter @Setter private List<Item> barcode = new ArrayList<>();

    @Getter @Setter
    public static class Item {
        /** Packing/pack instruction display name */
        private String instruction;
        /** Value for this instruction */
        private double value;
    }
}
