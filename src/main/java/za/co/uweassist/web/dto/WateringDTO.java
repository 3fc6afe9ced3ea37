package za.co.uweassist.web.dto;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/** A watering (irrigation system) of a farm. */
@Getter
@Setter
public class WateringDTO
{
	private UUID id;
	private UUID farmId;
	private String name;
	private String notes;
	private Boolean active;
}
