package za.co.uweassist.client.materials;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.UUID;

/**
 * One grader that does not hold the current version of an image, instruction, block or staff record
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MaterialMissingGraderDetails
{
	private Integer stationNumber;
	private UUID graderId;
	private Integer graderNumber;
	private UUID lineId;
	private String lineName;
	private String status;
	private String note;
}
