/*
 * Creates material categories, materials and images through the reactive session. It links each to
 * its parent in memory before persisting and flushing, so the parent's collection and the stored
 * row match. A name passed alongside an object fills in only a missing name. farmName, system and
 * identityToken are not read. toGraderHex encodes bytes without touching the session.
 */
package za.co.uweassist.server.services;

import io.smallrye.mutiny.Uni;
import org.hibernate.reactive.mutiny.Mutiny;
import za.co.uweassist.client.farms.Farm;
import za.co.uweassist.client.graders.GraderFile;
import za.co.uweassist.client.materials.Material;
import za.co.uweassist.client.materials.MaterialCategory;
import za.co.uweassist.client.materials.MaterialImage;

import java.util.HexFormat;
import java.util.UUID;

public class MaterialsService implements IMaterialsService<MaterialsService>
{
	@Override
	public Uni<MaterialCategory> createMaterialCategory(Mutiny.Session session, String farmName, Farm<?> farm, String categoryName,
	                                                    MaterialCategory category, Object system, UUID... identityToken)
	{
		// The object's own name wins; categoryName is used only when it has none.
		if (category.getName() == null)
		{
			category.setName(categoryName);
		}
		// Both sides of the link are set; the farm's category collection must be non-null and
		// accept additions.
		category.setFarm(farm);
		farm.getMaterialCategories()
		    .add(category);
		return session.persist(category)
		              .call(session::flush)
		              .replaceWith(category);
	}

	@Override
	public Uni<Material<?>> createMaterial(Mutiny.Session session, String farmName, Farm<?> farm, String categoryName, MaterialCategory category,
	                                       String materialName, Material<?> material, Object system, UUID... identityToken)
	{
		// materialName fills in only a missing name, as with categories.
		if (material.getName() == null)
		{
			material.setName(materialName);
		}
		material.setCategory(category);
		category.getMaterials()
		        .add(material);
		return session.persist(material)
		              .call(session::flush)
		              .replaceWith(material);
	}

	/**
	 * Stores the image bytes as the material's image
	 */
	@Override
	public Uni<MaterialImage<?>> createMaterialImage(Mutiny.Session session, String farmName, Farm<?> farm, String categoryName,
	                                                 String materialName, Material<?> material, int imageNumber, MaterialImage<?> image,
	                                                 byte[] data, Object system, UUID... identityToken)
	{
		image.setImageNumber(imageNumber);
		image.setData(data);
		// Null data is stored as null and leaves the size and checksum as they were.
		if (data != null)
		{
			image.setFileSize(data.length);
			// A checksum the caller already set is kept; one is computed from the bytes only when
			// missing.
			if (image.getOriginalFileChecksum() == null)
			{
				image.setOriginalFileChecksum(GraderFile.checksumOf(data));
			}
		}
		material.setImages(image);
		// The image is persisted first, then the material is merged, then both are flushed; the
		// Uni returns the image object passed in.
		return session.persist(image)
		              .call(() -> session.merge(material))
		              .call(session::flush)
		              .replaceWith(image);
	}

	@Override
	public String toGraderHex(byte[] data)
	{
		// Null gives an empty string; for example, the bytes 0x0A and 0xFF give "0AFF".
		return data == null ? "" : HexFormat.of()
		                                    .withUpperCase()
		                                    .formatHex(data);
	}
}
