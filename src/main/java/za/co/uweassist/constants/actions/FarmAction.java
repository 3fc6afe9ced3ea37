package za.co.uweassist.constants.actions;

/** What a FarmIdentifiableAction asks the grader server to do for a farm. */
public enum FarmAction
{
	AddBlock,
	AddMaterialImage,
	AddPackInstructionAction,
	AddScannerAction,
	BarcodeSetupAction,
	DashboardConfigAction,
	DeletePackInstructionAction,
	DeleteScannerAction,
	ResetMonitorsFarmAction,
	SetServerStatusAction,
	UpdateGraderAction,
	UpdateMonitorsAction,
	UpdatePropertiesServerAction
}
