/*
 * Persists a packing material under a random UUID key that is assigned when the object is built,
 * along with its name, description and code. The category and the single image load eagerly with
 * the material.
 */
package za.co.uweassist.client.materials;

import com.fasterxml.jackson.annotation.JsonIgnore;
import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToOne;
import lombok.Getter;
import lombok.Setter;

import java.util.UUID;

/**
 * A packing material (box, bag, label...) of a category, shown on the graders through its image
 */
@Entity
@Getter
@Setter
public class Material<J extends Material<J>>
{
	@Id
	private UUID id = UUID.randomUUID();
	private String name;
	private String description;
	private String code;

	/**
	 * Kept out of JSON because MaterialCategory serialises its materials list, so writing the
	 * category back from each material would loop.
	 */
	@JsonIgnore
	@ManyToOne(fetch = FetchType.EAGER)
	private MaterialCategory category;

	/**
	 * Cascade ALL saves and removes the image row together with the material.
	 */
	@OneToOne(targetEntity = MaterialImage.class, cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	private MaterialImage<?> images;
}
