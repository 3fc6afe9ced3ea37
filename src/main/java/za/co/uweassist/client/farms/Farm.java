/*
 * Holds a farm's sheds, blocks, pack instructions, material categories, cultivars and waterings,
 * all loaded eagerly and cascaded, and finds entries by id, name or number. Each lookup scans its
 * collection in turn and returns null when nothing matches. Lookups by instruction file number or
 * by material image number prefer a live entry over a deleted one. getNextInstructionFileNumber
 * gives the number just past every file number in use.
 */
package za.co.uweassist.client.farms;

import com.fasterxml.jackson.annotation.JsonIgnore;
import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;
import lombok.Getter;
import lombok.Setter;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import za.co.uweassist.client.materials.Material;
import za.co.uweassist.client.materials.MaterialCategory;
import za.co.uweassist.client.packinstruction.Block;
import za.co.uweassist.client.packinstruction.PackInstruction;
import za.co.uweassist.client.packshed.PackingShed;
import za.co.uweassist.config.IUWESystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * A farm: its packing sheds, orchard blocks, pack instructions, materials, cultivars and watering systems
 */
@Entity
@Getter
@Setter
@SuppressWarnings("rawtypes")
public class Farm<J extends Farm<J>>
{
	@Id
	private UUID id = UUID.randomUUID();
	private String name;

	/**
	 * The farm_id column on the shed table is written from this side.
	 */
	@OneToMany(targetEntity = PackingShed.class, cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "farm_id")
	@Fetch(FetchMode.SELECT)
	private List<PackingShed<?>> packingSheds = new ArrayList<>();

	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "farm_id")
	@Fetch(FetchMode.SELECT)
	private List<Block> blocks = new ArrayList<>();

	@OneToMany(targetEntity = PackInstruction.class, cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "farm_id")
	@Fetch(FetchMode.SELECT)
	private List<PackInstruction> packInstructions = new ArrayList<>();

	/**
	 * The category's farm field owns this link, so adding a category here stores no link until
	 * that field is set.
	 */
	@OneToMany(mappedBy = "farm", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	private Set<MaterialCategory> materialCategories = new HashSet<>();

	/**
	 * The cultivar's farmId column holds the link
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "farm_id", insertable = false, updatable = false)
	@Fetch(FetchMode.SELECT)
	private List<Cultivar> cultivars = new ArrayList<>();

	/**
	 * The watering's farmId column holds the link
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "farm_id", insertable = false, updatable = false)
	@Fetch(FetchMode.SELECT)
	private List<Watering> waterings = new ArrayList<>();

	/**
	 * Sets the link that the cultivars collection cannot write, since its join column is neither
	 * inserted nor updated from the farm; a null cultivar throws.
	 */
	public void addCultivar(Cultivar cultivar)
	{
		cultivar.setFarmId(id);
		cultivars.add(cultivar);
	}

	public PackingShed<?> getPackingShed(UUID packingShedId)
	{
		// A null id finds nothing, even if a shed has a null id.
		if (packingShedId == null)
		{
			return null;
		}
		return packingSheds.stream()
		                   .filter(shed -> shed != null && packingShedId.equals(shed.getId()))
		                   .findFirst()
		                   .orElse(null);
	}

	/**
	 * The packing shed this program runs for (the system packing shed setting), when it belongs to this farm
	 */
	@JsonIgnore
	public PackingShed<?> getSystemPackingShed()
	{
		// Returns null when the configured shed id is null or belongs to another farm.
		return getPackingShed(IUWESystem.getSystemPackingShedIdStatic());
	}

	public Block getBlock(UUID blockId)
	{
		// Unlike getPackingShed, a null id here matches a block whose id is null.
		return blocks.stream()
		             .filter(block -> block != null && Objects.equals(block.getId(), blockId))
		             .findFirst()
		             .orElse(null);
	}

	/**
	 * Every pack instruction of the farm, deleted ones included (sessions may still refer to them)
	 */
	@JsonIgnore
	@SuppressWarnings("unchecked")
	public Collection<PackInstruction<?, ?>> getAllPackInstructions()
	{
		// The raw cast widens the element type, and the copy keeps callers' changes off the farm's
		// own list.
		return new ArrayList<PackInstruction<?, ?>>((Collection) packInstructions);
	}

	public PackInstruction<?, ?> getPackInstruction(UUID packInstructionId)
	{
		for (PackInstruction<?, ?> instruction : getAllPackInstructions())
		{
			if (instruction != null && Objects.equals(instruction.getId(), packInstructionId))
			{
				return instruction;
			}
		}
		return null;
	}

	/**
	 * The instruction with this file number, a live one before a deleted one
	 */
	public PackInstruction<?, ?> getPackInstruction(int fileNumber)
	{
		// With file number 7 both live and deleted, the live one is returned wherever it sits;
		// with only deleted matches, the last one met is returned.
		PackInstruction<?, ?> deleted = null;
		for (PackInstruction<?, ?> instruction : getAllPackInstructions())
		{
			if (instruction == null || !Objects.equals(instruction.getFileNumber(), fileNumber))
			{
				continue;
			}
			// A null deleted flag counts as live.
			if (!Boolean.TRUE.equals(instruction.getDeleted()))
			{
				return instruction;
			}
			deleted = instruction;
		}
		return deleted;
	}

	/**
	 * One more than the highest instruction file number in use, 1 for the first
	 */
	@JsonIgnore
	public Integer getNextInstructionFileNumber()
	{
		// Deleted instructions count too, so their numbers are not handed out again: numbers 3, 8
		// and a null give 9, and no instructions give 1.
		int highest = 0;
		for (PackInstruction<?, ?> instruction : getAllPackInstructions())
		{
			if (instruction != null && instruction.getFileNumber() != null)
			{
				highest = Math.max(highest, instruction.getFileNumber());
			}
		}
		return highest + 1;
	}

	public MaterialCategory getMaterialCategory(String categoryName)
	{
		// Names must match exactly; the set has no fixed order, so with two categories of the same
		// name either may come back.
		return materialCategories.stream()
		                         .filter(category -> category != null && Objects.equals(category.getName(), categoryName))
		                         .findFirst()
		                         .orElse(null);
	}

	public Material<?> getMaterialByID(UUID materialId)
	{
		// Searches every category's materials in set order and returns the first with that id.
		for (MaterialCategory category : materialCategories)
		{
			for (Material<?> material : category.getMaterials())
			{
				if (material != null && Objects.equals(material.getId(), materialId))
				{
					return material;
				}
			}
		}
		return null;
	}

	/**
	 * The material whose image has this number (the file the graders know it by), a live image before a deleted one
	 */
	public Material<?> getMaterialByNumber(int imageNumber)
	{
		Material<?> deleted = null;
		for (MaterialCategory category : materialCategories)
		{
			for (Material<?> material : category.getMaterials())
			{
				// Materials without an image, or with another image number, are skipped.
				if (material == null || material.getImages() == null || !Objects.equals(material.getImages()
				                                                                                 .getImageNumber(), imageNumber))
				{
					continue;
				}
				if (!material.getImages()
				             .isDeleted())
				{
					return material;
				}
				deleted = material;
			}
		}
		// When only deleted matches were found, the last one met in set order is returned; no
		// match gives null.
		return deleted;
	}
}
