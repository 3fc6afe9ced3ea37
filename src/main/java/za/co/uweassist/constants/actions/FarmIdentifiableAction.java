package za.co.uweassist.constants.actions;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A farm change sent to the grader server on the "FarmUpdate" address: the message that identifies the farm
 * and packing shed, the action, and the action's extra properties.
 */
@Getter
@Setter
@NoArgsConstructor
public class FarmIdentifiableAction<J extends FarmIdentifiableAction<J>>
{
	private UWEServerMessage serverMessage;
	private FarmAction farmAction;
	private Map<String, Object> properties = new LinkedHashMap<>();

	public FarmIdentifiableAction(UWEServerMessage serverMessage)
	{
		this.serverMessage = serverMessage;
	}

	@SuppressWarnings("unchecked")
	public J setFarmAction(FarmAction farmAction)
	{
		this.farmAction = farmAction;
		return (J) this;
	}

	public void addProperty(String name, Object value)
	{
		properties.put(name, value);
	}
}
