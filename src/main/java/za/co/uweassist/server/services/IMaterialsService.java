/*
 * Contract for adding material categories, materials and material images under a farm, and for
 * turning image bytes into text for the graders. Each create method gets the parent objects along
 * with their names, plus the caller's system and identity token.
 */
package za.co.uweassist.server.services;

import io.smallrye.mutiny.Uni;
import org.hibernate.reactive.mutiny.Mutiny;
import za.co.uweassist.client.farms.Farm;
import za.co.uweassist.client.materials.Material;
import za.co.uweassist.client.materials.MaterialCategory;
import za.co.uweassist.client.materials.MaterialImage;

import java.util.UUID;

public interface IMaterialsService<J extends IMaterialsService<J>>
{
	/**
	 * Adds a category to the farm under the given category name; the stored category comes back in
	 * the Uni.
	 */
	Uni<MaterialCategory> createMaterialCategory(Mutiny.Session session, String farmName, Farm<?> farm, String categoryName,
	                                             MaterialCategory category, Object system, UUID... identityToken);

	/**
	 * Adds a material to the given category; the stored material comes back in the Uni.
	 */
	Uni<Material<?>> createMaterial(Mutiny.Session session, String farmName, Farm<?> farm, String categoryName, MaterialCategory category,
	                                String materialName, Material<?> material, Object system, UUID... identityToken);

	/**
	 * Stores image bytes for a material under an image number; data holds the raw bytes.
	 */
	Uni<MaterialImage<?>> createMaterialImage(Mutiny.Session session, String farmName, Farm<?> farm, String categoryName, String materialName,
	                                          Material<?> material, int imageNumber, MaterialImage<?> image, byte[] data,
	                                          Object system, UUID... identityToken);

	/**
	 * The image bytes as the graders receive them: two upper-case hex digits per byte.
	 */
	String toGraderHex(byte[] data);
}
