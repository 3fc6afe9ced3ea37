package za.co.uweassist.web.dto.session;

import lombok.Getter;
import lombok.Setter;
import za.co.uweassist.web.dto.DashboardConfigDTO;

/** How a packing session pays its staff (targets in EKW, cents, tokens) and what its dashboards and start-up do. */
@Getter
@Setter
public class PackingSessionBonusStructureDTO
{
	private String sessionName;
	/** The EKW a staff member must reach for a bonus. */
	private double targetReachEKW;
	private Integer numberOfUnitsOfTargetReachEKW;
	/** The shift length in hours. */
	private Integer shiftDuration;
	private Boolean trackProgressByHour;
	private Double payTheStaffMemberCentsPerEKWThereafter;
	private boolean payPerInstructionUnit;
	private boolean payPerToken;
	private Double tokenValue;
	private Integer topXNumber;
	private boolean wasteAsEKW;
	private boolean showWaste;
	private boolean showAverageEkw;
	private boolean showWasteAverageLine;
	private boolean showPackInstructionBoxAlerts;
	private boolean showPackInstructionPalletAlerts;
	private boolean includeZeroStations;
	private boolean staffEarnIndividually;
	private boolean targetDoesNotAccumulatePerStaff;
	private boolean stationTotalTargetMustBeReached;
	private boolean stationsCleared;
	private boolean barcodesIgnoreDuplicate;
	private boolean clearSessionOnStart;
	private boolean logOutAllOnStart;
	private boolean startDashboardsOnStart;
	private boolean importStaffStartingStations;
	private boolean requireSetMyShed;
	private DashboardConfigDTO displayConfig;
}
