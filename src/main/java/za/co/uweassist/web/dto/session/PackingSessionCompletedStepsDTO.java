package za.co.uweassist.web.dto.session;

import lombok.Getter;
import lombok.Setter;

/** The set-up steps of a packing session that are done. */
@Getter
@Setter
public class PackingSessionCompletedStepsDTO
{
	private boolean doneLines;
	private boolean doneGroups;
	private boolean donePackshed;
}
