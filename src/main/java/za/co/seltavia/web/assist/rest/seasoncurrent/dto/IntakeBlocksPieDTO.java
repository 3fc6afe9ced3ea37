/*
 * Carries one list of intake totals keyed by block and session name, with Lombok-generated
 * accessors; the list starts empty, but its setter stores null as given.
 */
package za.co.seltavia.web.assist.rest.seasoncurrent.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class IntakeBlocksPieDTO {
    @Getter @Setter private List<Item> blocks = new ArrayList<>();

    @Getter @Setter
    public static class Item {
        /** Block name */
        private String block;
        /** Session name */
        private String session;
        /** Total intake quantity */
        private double value;
    }
}
