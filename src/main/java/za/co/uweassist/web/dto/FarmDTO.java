package za.co.uweassist.web.dto;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/** A farm as the pages hold it (sent by the grader server): its packing sheds and farm data. */
@Getter
@Setter
public class FarmDTO
{
	private UUID id;
	private String name;
	/** The packing sheds with their servers, graders and monitors, as JSON objects. */
	private List<Map<String, Object>> packingSheds;
	private List<BlockDTO> blocks;
	private List<CultivarDTO> cultivars;
	private List<WateringDTO> waterings;
	private List<MaterialDTO> materials;
	private List<PackInstructionDTO> packInstructions;
}
