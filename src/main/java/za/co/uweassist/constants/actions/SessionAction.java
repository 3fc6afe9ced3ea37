package za.co.uweassist.constants.actions;

/** What a PackingSessionIdentifiableAction asks the grader server to do for a packing session. */
public enum SessionAction
{
	RemoveLineFromSessionAction,
	SetLinePackingGroupAction,
	SetSessionBonusAction
}
