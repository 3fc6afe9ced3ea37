package za.co.uweassist.web.dto.session;

import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/** A packing session: its status, lines, bonus structure and totals. */
@Getter
@Setter
public class PackingSessionDTO
{
	private UUID id;
	private String packingSessionName;
	private String status;
	private List<PackingSessionLineDTO> lines;
	private PackingSessionBonusStructureDTO bonusStructure;
	private ResultsImpl results;
}
