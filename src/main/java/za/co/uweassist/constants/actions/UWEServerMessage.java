package za.co.uweassist.constants.actions;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * The message the events and data services build and send on the event bus (as JSON): the data map,
 * the farm, packing shed and packing session it concerns, and where the answer goes (one socket or a group).
 */
@Data
@Accessors(chain = true)
public class UWEServerMessage
{
	private Map<String, Object> data = new LinkedHashMap<>();
	private UUID farmId;
	private String farmName;
	private UUID packshedId;
	private UUID packingSessionId;
	/** The id of the websocket the call came in on. */
	private String socketId;
	/** The browser's local storage key ("jwamsmk"). */
	private UUID localStorageKey;
	private String groupName;
	/** Send to the group named groupName rather than to socketId. */
	private boolean sendToGroup;
	private boolean success;

	/** A null map becomes a new empty one, so getData never returns null. */
	public UWEServerMessage setData(Map<String, Object> data)
	{
		this.data = data == null ? new LinkedHashMap<>() : data;
		return this;
	}

	public UWEServerMessage addData(String key, Object value)
	{
		data.put(key, value);
		return this;
	}
}
