package za.co.uweassist.web.dto.session;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;
import za.co.uweassist.web.dto.PackingSessionStationDTO;

/** A line of a packing session: its stations and the pack instruction group (instruction1..5) it packs. */
@Getter
@Setter
public class PackingSessionLineDTO
{
	private UUID id;
	private String name;
	private List<PackingSessionStationDTO> stations;
	private Map<String, Object> packInstructionGroupDTO;
}
