package za.co.uweassist.constants.actions;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A packing-session change sent to the grader server: the message that identifies the session, and the action. */
@Getter
@Setter
@NoArgsConstructor
public class PackingSessionIdentifiableAction<J extends PackingSessionIdentifiableAction<J>>
{
	private UWEServerMessage serverMessage;
	private SessionAction sessionAction;

	public PackingSessionIdentifiableAction(UWEServerMessage serverMessage)
	{
		this.serverMessage = serverMessage;
	}
}
