package za.co.uweassist.web.dto;

import lombok.Getter;
import lombok.Setter;

/** A watering system name to add (name) or rename (oldName to newName). */
@Getter
@Setter
public class WateringSystemDTO
{
	private String name;
	private String oldName;
	private String newName;
}
