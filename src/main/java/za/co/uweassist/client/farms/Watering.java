/*
 * Stores one watering system of a farm; its own farmId fills the farm_id column, as the farm's
 * waterings collection only reads that link.
 */
package za.co.uweassist.client.farms;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import lombok.Getter;
import lombok.Setter;

import java.util.UUID;

/**
 * A watering system used on a farm
 */
@Entity
@Getter
@Setter
public class Watering
{
	@Id
	private UUID id = UUID.randomUUID();
	@Column(name = "farm_id")
	private UUID farmId;
	private String name;
	private Boolean active = true;
	private String notes;
}
