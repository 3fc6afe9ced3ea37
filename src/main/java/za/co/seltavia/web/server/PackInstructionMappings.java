package za.co.seltavia.web.server;

import za.co.uweassist.client.packinstruction.PackInstruction;
import za.co.uweassist.web.dto.InstructionMissingGraderDetailsDTO;
import za.co.uweassist.web.dto.PackInstructionDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Mappings between pack instructions and their DTOs. The instruction's images are materials of the farm, which the
 * caller resolves; a DTO's images are not mapped onto the entity.
 */
public class PackInstructionMappings
{
	public static final PackInstructionMappings INSTANCE = new PackInstructionMappings();

	@SuppressWarnings("rawtypes")
	public List<PackInstructionDTO> toPackInstructionsDTO(List<PackInstruction> packInstructions)
	{
		List<PackInstructionDTO> out = new ArrayList<>();
		if (packInstructions != null)
		{
			for (PackInstruction<?, ?> pi : (List<PackInstruction<?, ?>>) (List) packInstructions)
			{
				if (pi != null)
				{
					out.add(toPackInstructionDTO(pi));
				}
			}
		}
		return out;
	}

	public PackInstructionDTO toPackInstructionDTO(PackInstruction<?, ?> pi)
	{
		PackInstructionDTO dto = new PackInstructionDTO();
		dto.setId(pi.getId());
		dto.setName(pi.getName());
		dto.setDescription(pi.getDescription());
		dto.setFileNumber(pi.getFileNumber() == null ? null : String.valueOf(pi.getFileNumber()));
		dto.setUnitWeight(pi.getUnitWeight());
		dto.setUnitsPerBox(pi.getUnitsPerBox());
		dto.setUnitsPerPallet(pi.getUnitsPerPallet());
		dto.setImage1(TypeMappings.INSTANCE.toMaterialDTO(pi.getImage1()));
		dto.setImage2(TypeMappings.INSTANCE.toMaterialDTO(pi.getImage2()));
		dto.setImage3(TypeMappings.INSTANCE.toMaterialDTO(pi.getImage3()));
		dto.setChecksum(pi.getChecksum());
		dto.setMissingGraders(pi.getMissingGraders());
		dto.setMissingGraderInformation(TypeMappings.INSTANCE.toMissingGraderDTOs(pi.getMissingGraderInformation(), InstructionMissingGraderDetailsDTO::new));
		return dto;
	}

	/**
	 * A new instruction from the DTO, keeping the DTO's id when it has one
	 */
	public PackInstruction<?, ?> toPackInstruction(PackInstructionDTO dto)
	{
		if (dto == null)
		{
			return null;
		}
		PackInstruction<?, ?> pi = new PackInstruction<>();
		if (dto.getId() != null)
		{
			pi.setId(dto.getId());
		}
		updatePackInstruction(dto, pi);
		return pi;
	}

	/**
	 * Copies the DTO's values onto the instruction; a blank or non-numeric file number leaves the instruction's own
	 */
	@SuppressWarnings("rawtypes")
	public void updatePackInstruction(PackInstructionDTO dto, PackInstruction pi)
	{
		if (dto == null || pi == null)
		{
			return;
		}
		pi.setName(dto.getName());
		pi.setDescription(dto.getDescription());
		if (dto.getFileNumber() != null && dto.getFileNumber()
		                                      .trim()
		                                      .matches("\\d+"))
		{
			pi.setFileNumber(Integer.valueOf(dto.getFileNumber()
			                                    .trim()));
		}
		pi.setUnitWeight(dto.getUnitWeight());
		pi.setUnitsPerBox(dto.getUnitsPerBox());
		pi.setUnitsPerPallet(dto.getUnitsPerPallet());
	}
}
