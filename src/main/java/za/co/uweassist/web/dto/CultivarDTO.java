/*
 * Lombok bean whose farmId ties the cultivar to its farm; every field is boxed, so unset ones stay
 * null.
 */
package za.co.uweassist.web.dto;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/** A cultivar of a farm. */
@Getter
@Setter
public class CultivarDTO
{
	private UUID id;
	private UUID farmId;
	private String name;
	private String variety;
	private String rootstock;
	private Boolean active;
	private String notes;
}
