package za.co.uweassist.constants.actions;

/** How UweServerMessagePropagation copies the identifying fields of one message onto another. */
public enum PropagationPolicy
{
	/** Copy a field only where the target has none. */
	SET_IF_ABSENT
}
