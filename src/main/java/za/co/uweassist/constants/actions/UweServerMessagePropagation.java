/*
 * Fills the gaps in one server message's identifying fields from another message, leaving every
 * field the target already holds unchanged.
 */
package za.co.uweassist.constants.actions;

/** Copies the identifying fields (farm, packing shed, packing session, socket, local storage key) of one message onto another. */
public final class UweServerMessagePropagation
{
	private UweServerMessagePropagation()
	{
	}

	public static void populate(UWEServerMessage from, UWEServerMessage to, PropagationPolicy policy)
	{
		// A null message, a copy onto itself, or any policy other than SET_IF_ABSENT ends the call
		// without change.
		if (from == null || to == null || from == to || policy != PropagationPolicy.SET_IF_ABSENT)
		{
			return;
		}
		// When the source field is also null, the target simply stays null.
		if (to.getFarmId() == null)
		{
			to.setFarmId(from.getFarmId());
		}
		if (to.getFarmName() == null)
		{
			to.setFarmName(from.getFarmName());
		}
		if (to.getPackshedId() == null)
		{
			to.setPackshedId(from.getPackshedId());
		}
		if (to.getPackingSessionId() == null)
		{
			to.setPackingSessionId(from.getPackingSessionId());
		}
		if (to.getSocketId() == null)
		{
			to.setSocketId(from.getSocketId());
		}
		if (to.getLocalStorageKey() == null)
		{
			to.setLocalStorageKey(from.getLocalStorageKey());
		}
	}
}
