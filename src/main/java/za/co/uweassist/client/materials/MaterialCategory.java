/*
 * Groups a farm's materials under a named category. The materials list is the inverse side of
 * Material.category, and getMaterialsVisible filters that list down to what should be shown. The
 * farm link is left out of JSON output.
 */
package za.co.uweassist.client.materials;

import com.fasterxml.jackson.annotation.JsonIgnore;
import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import lombok.Getter;
import lombok.Setter;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import za.co.uweassist.client.farms.Farm;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Entity
@Getter
@Setter
public class MaterialCategory
{
	@Id
	private UUID id = UUID.randomUUID();
	private String name;

	@JsonIgnore
	@ManyToOne(targetEntity = Farm.class, fetch = FetchType.EAGER)
	private Farm<?> farm;

	/**
	 * mappedBy makes Material.category the owning column, so adding a material to this list alone
	 * does not link it in the database. That field must be set too.
	 */
	@OneToMany(targetEntity = Material.class, mappedBy = "category", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	private List<Material<?>> materials = new ArrayList<>();

	/**
	 * The materials whose image is not deleted
	 */
	@JsonIgnore
	public List<Material<?>> getMaterialsVisible()
	{
		// A fresh list is returned, so callers can change it without touching the persisted
		// materials.
		List<Material<?>> visible = new ArrayList<>();
		for (Material<?> material : materials)
		{
			// A material with no image counts as visible. Only null entries and materials whose
			// image is flagged deleted are dropped.
			if (material != null && (material.getImages() == null || !material.getImages()
			                                                                   .isDeleted()))
			{
				visible.add(material);
			}
		}
		return visible;
	}
}
