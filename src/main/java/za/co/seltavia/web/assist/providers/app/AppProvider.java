/*
 * Declares the root-level singleton Angular client service, exposed as appData, whose data comes
 * from AppService and has the shape of AppDataType. The TypeScript in the annotations adds fields
 * for the current farm, session, selections and edit state. It also adds accessors that keep UI
 * state in browser storage. The farmId, packingShedId and packingSessionId getters read the same
 * viewFarmId, viewPackingShedId and viewPackingSessionId localStorage keys that UWEListDataService
 * writes on the server, so client and server agree on the current selection. Tab, barcode and
 * slide selections use sessionStorage instead, and the locked flag uses localStorage.
 */
package za.co.seltavia.web.assist.providers.app;

import com.guicedee.activitymaster.cerialmaster.client.AggregateProgress;
import com.guicedee.activitymaster.cerialmaster.client.ManagerSnapshot;
import com.guicedee.activitymaster.cerialmaster.client.SenderSnapshot;
import com.jwebmp.core.base.angular.client.annotations.angular.NgServiceProvider;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.core.base.angular.client.services.interfaces.INgServiceProvider;

import za.co.uweassist.web.dto.DashboardConfigDTO;
import za.co.uweassist.web.dto.FarmDTO;
import za.co.uweassist.web.dto.GraderDTO;
import za.co.uweassist.web.dto.MaterialDTO;
import za.co.uweassist.web.dto.MonitorDTO;
import za.co.uweassist.web.dto.PackInstructionDTO;
import za.co.uweassist.web.dto.StaffDTO;
import za.co.uweassist.web.dto.StationDetailsDTO;
import za.co.uweassist.web.dto.session.PackingSessionBonusStructureDTO;
import za.co.uweassist.web.dto.session.PackingSessionCompletedStepsDTO;
import za.co.uweassist.web.dto.session.PackingSessionDTO;
import za.co.uweassist.web.dto.session.PackingSessionLineDTO;
import za.co.uweassist.web.dto.session.PackingSessionMetaDataDTO;
import za.co.uweassist.web.dto.session.ResultsDTO;

/**
 * Most sessionStorage getters write their default back on first read: scaleOrBarcode gives
 * 'Scale', selectedBarcodes gives [], and the planning tab gives 'status'. getLineTab keeps a JSON
 * map from line id to tab, defaults to 'Setup', and falls back to an empty map if parsing fails.
 * clearLineTab deletes the entry and then stores 'Setup' again. formatDuration turns 3725000 ms
 * into 3725 s, so h=1, m=2, s=5 and the result is "1:02:05". getLineHeaderVariant returns danger
 * when no session line has any instruction1–5, success when this line has one, and warning
 * otherwise.
 */
@NgServiceProvider(variableName = "appData",
		referenceName = "app",
		value = AppService.class,
		dataType = AppDataType.class,
		singleton = true
)
@NgMethods(
		value = {
				@NgMethod("""
						public get farmId() {
									if (window.localStorage['viewFarmId']) {
										return window.localStorage['viewFarmId'];
									}
								}
						"""),
				@NgMethod("""
						public get packingShedId() {
									if (window.localStorage['viewPackingShedId']) {
										return window.localStorage['viewPackingShedId'];
									}
								}
						"""),
				@NgMethod("""
						public get packingSessionId() {
									if (window.localStorage['viewPackingSessionId']) {
										return window.localStorage['viewPackingSessionId'];
									}
									else{
						                      return '';
						                  }
								}
						"""),
				@NgMethod("""
						public set packingSessionId(packingSessionId : string) {
								window.localStorage['viewPackingSessionId'] = packingSessionId;\t\t}
						"""),
				@NgMethod("""
						public get scaleOrBarcode() {
									if (window.sessionStorage['scaleOrBarcode']) {
										return window.sessionStorage['scaleOrBarcode'];
									}\t\twindow.sessionStorage['scaleOrBarcode'] = 'Scale';\t\treturn 'Scale';
						}
						"""),
				@NgMethod("""
						public set scaleOrBarcode(scaleOrBarcode : string) {
								window.sessionStorage['scaleOrBarcode'] = scaleOrBarcode;\t\t}
						"""),
				@NgMethod("""
						public get selectedBarcodes() {
									if (window.sessionStorage['selectedBarcodes']) {
										return JSON.parse(window.sessionStorage['selectedBarcodes']);
									}\t\twindow.sessionStorage['selectedBarcodes'] = '[]';\t\treturn [];
						}
						"""),
				@NgMethod("""
						public set selectedBarcodes(selectedBarcodes : any[]) {
								window.sessionStorage['selectedBarcodes'] = JSON.stringify(selectedBarcodes);\t\t}
						"""),
				@NgMethod("""
						public get selectedScreenTab() {
									if (window.sessionStorage['selectedTab']) {
										return window.sessionStorage['selectedTab'];
									}\t\twindow.sessionStorage['selectedTab'] = 'session';\t\treturn 'session';
						}
						"""),
				@NgMethod("""
						public set selectedScreenTab(selectedTab : string) {
								window.sessionStorage['selectedTab'] = selectedTab;\t\t}
						"""),
				@NgMethod("""
						public get selectedSessionTab() {
									if (window.sessionStorage['selectedSessionTab']) {
										return window.sessionStorage['selectedSessionTab'];
									}\t\twindow.sessionStorage['selectedSessionTab'] = 'session';\t\treturn 'session';
						}
						"""),
				@NgMethod("""
						public set selectedSessionTab(selectedSessionTab : string) {
								window.sessionStorage['selectedSessionTab'] = selectedSessionTab;\t\t}
						"""),
				@NgMethod("""
						public get selectedPlanningTab() {
						    if (window.sessionStorage['selectedPlanningTab']) {
						        return window.sessionStorage['selectedPlanningTab'];
						    }
						    window.sessionStorage['selectedPlanningTab'] = 'status';
						    return 'status';
						}
						"""),
				@NgMethod("""
						public set selectedPlanningTab(selectedPlanningTab : string) {
						    window.sessionStorage['selectedPlanningTab'] = selectedPlanningTab;
						}
						"""),
				@NgMethod("""
						public getLineTab(lineId : string) {
						    const key = 'selectedSessionLineTabs';
						    let map : any = {};
						    try {
						        map = JSON.parse(window.sessionStorage[key] || '{}');
						    } catch (e) {
						        map = {};
						    }
						    const v = map[lineId];
						    return v ? v : 'Setup';
						}
						"""),
				@NgMethod("""
						public setLineTab(lineId : string, tabKey : string) {
						    const key = 'selectedSessionLineTabs';
						    let map : any = {};
						    try {
						        map = JSON.parse(window.sessionStorage[key] || '{}');
						    } catch (e) {
						        map = {};
						    }
						    map[lineId] = tabKey;
						    window.sessionStorage[key] = JSON.stringify(map);
						}
						"""),
				@NgMethod("""
						public clearLineTab(lineId : string) {
						    const key = 'selectedSessionLineTabs';
						    let map : any = {};
						    try {
						        map = JSON.parse(window.sessionStorage[key] || '{}');
						    } catch (e) {
						        map = {};
						    }
						    if (map[lineId]) { delete map[lineId]; }
						    window.sessionStorage[key] = JSON.stringify(map);
						    // Default selection after delete
						    this.setLineTab(lineId, 'Setup');
						}
						"""),
				@NgMethod("""
						public get showUnallocated() {
						    try {
						        const v = window.sessionStorage['showUnallocated'];
						        if (v === undefined || v === null || v === '') {
						            window.sessionStorage['showUnallocated'] = 'true';
						            return true;
						        }
						        return String(v).toLowerCase() === 'true';
						    } catch (e) {
						        return true;
						    }
						}
						"""),
				@NgMethod("""
						public set showUnallocated(val : boolean) {
						    try {
						        window.sessionStorage['showUnallocated'] = (val ? 'true' : 'false');
						    } catch (e) {
						        window.sessionStorage['showUnallocated'] = 'true';
						    }
						}
						"""),
				@NgMethod("""
						public get selectedSlideNumber() {
						    try {
						        const v = window.sessionStorage['selectedSlideNumber'];
						        const n = Number(v);
						        if (Number.isFinite(n)) {
						            return n;
						        }
						        window.sessionStorage['selectedSlideNumber'] = '0';
						        return 0;
						    } catch (e) {
						        return 0;
						    }
						}
						"""),
				@NgMethod("""
						public set selectedSlideNumber(selectedSlideNumber : number) {
						    try {
						        const n = Number(selectedSlideNumber);
						        window.sessionStorage['selectedSlideNumber'] = String(Number.isFinite(n) ? n : 0);
						    } catch (e) {
						        window.sessionStorage['selectedSlideNumber'] = '0';
						    }
						}
						"""),
				@NgMethod("""
						    // Formats a duration in milliseconds into H:MM:SS
						    public formatDuration(ms: number): string {
						        try {
						            if (ms === undefined || ms === null || !Number.isFinite(ms) || ms <= 0) {
						                return '0:00:00';
						            }
						            const total = Math.floor(ms / 1000);
						            const h = Math.floor(total / 3600);
						            const m = Math.floor((total % 3600) / 60);
						            const s = total % 60;
						            const pad = (n: number) => n < 10 ? '0' + n : String(n);
						            return `${h}:${pad(m)}:${pad(s)}`;
						        } catch (e) {
						            return '0:00:00';
						        }
						    }
						"""),
				@NgMethod("""
						public openTasksDialog(){
						    try{
						    debugger
						    const d = document.querySelector('wa-dialog[name="progressDialog_headerMainWebTasksHeaderDialog"]') as any;
						      if (d){
						          d.open = true;
						      }
						    }catch(e){
						        console.log(e)
						    }
						}
						"""),
				@NgMethod("""
						// Returns true if any line in the current session has at least one instruction (1–5) assigned
						public anyLineHasInstructions(): boolean {
						    const lines = (this.packingSession as any)?.lines as any[] | undefined;
						    if (!lines || lines.length === 0) {
						        return false;
						    }
						    for (const line of lines) {
						        const g = (line as any)?.packInstructionGroupDTO as any | undefined;
						        if (g && (g.instruction1 || g.instruction2 || g.instruction3 || g.instruction4 || g.instruction5)) {
						            return true;
						        }
						    }
						    return false;
						}
						"""),
				@NgMethod("""
						public lineHasAnyInstruction(line : any): boolean {
						    const g = (line as any)?.packInstructionGroupDTO as any | undefined;
						    return !!(g && (g.instruction1 || g.instruction2 || g.instruction3 || g.instruction4 || g.instruction5));
						}
						"""),
				@NgMethod("""
						public getLineHeaderVariant(line : any): string {
						    try {
						        const anyAssigned = this.anyLineHasInstructions();
						        if (!anyAssigned) {
						            return 'danger';
						        }
						        return this.lineHasAnyInstruction(line) ? 'success' : 'warning';
						    } catch (e) {
						        return 'warning';
						    }
						}
						"""),
				@NgMethod("""
						// Application-level lock flag stored in localStorage
						public get locked(): boolean {
						    const v: any = window.localStorage['locked'];
						    if (v === undefined || v === null) {
						        return false;
						    }
						    if (v === true || v === 'true') {
						        return true;
						    }
						    if (v === false || v === 'false') {
						        return false;
						    }
						    try {
						        return !!JSON.parse(v);
						    } catch {
						        return !!v;
						    }
						}
						"""),
				@NgMethod("""
						public set locked(val: boolean) {
						    window.localStorage['locked'] = String(!!val);
						}
						"""),
				@NgMethod("""
						public get selectedSeasonTab() {
						    if (window.sessionStorage['selectedSeasonTab']) {
						        return window.sessionStorage['selectedSeasonTab'];
						    }
						    window.sessionStorage['selectedSeasonTab'] = 'current';
						    return 'current';
						}
						"""),
				@NgMethod("""
						public set selectedSeasonTab(selectedSeasonTab : string) {
						        window.sessionStorage['selectedSeasonTab'] = selectedSeasonTab;
						    }
						"""),
				@NgMethod("""
						public get selectedPackInstruction() {
						    const v = window.sessionStorage['selectedPackInstruction'];
						    return v === undefined ? '' : v;
						}
						"""),
				@NgMethod("""
						public set selectedPackInstruction(val : string) {
						    window.sessionStorage['selectedPackInstruction'] = (val || '');
						}
						"""),
				@NgMethod("""
						public get selectedInstructionsTab() {
						    if (window.sessionStorage['selectedInstructionsTab']) {
						        return window.sessionStorage['selectedInstructionsTab'];
						    }
						    window.sessionStorage['selectedInstructionsTab'] = 'instructions';
						    return 'instructions';
						}
						"""),
				@NgMethod("""
						public set selectedInstructionsTab(selectedInstructionsTab : string) {
						        window.sessionStorage['selectedInstructionsTab'] = selectedInstructionsTab;
						    }
						"""),
		}
)
@NgFields(
		value = {
				@NgField("public farm? : FarmDTO;"),
				@NgField("public packingSession? : PackingSessionDTO;"),
				@NgField("public staffs? : StaffDTO[];"),
				@NgField("public sessionResults? : ResultsDTO;"),
				@NgField("public tasks? : ManagerSnapshot;"),
				@NgField("public editTimesheetId: string | null = null;"),
				@NgField("public selectedTimesheet: any | null = null;"),
				@NgField("public editStationNumber: number | null = null;"),
				@NgField("public editStaffId: string | null = null;"),
				@NgField("public editStartTime: string = '';"),
				@NgField("public editEndTime: string = '';"),
				@NgField("public selectedGroupInstructions : PackInstructionDTO[] = new Array(5);"),
				@NgField("public selectedInstructions? : PackInstructionDTO[];"),
				@NgField("public selectedInstruction : PackInstructionDTO = {} as PackInstructionDTO;"),
				@NgField("public selectedInstructionOriginal : PackInstructionDTO = {} as PackInstructionDTO;"),
				@NgField("public selectedInstructionImageIndex : number = 1;"),
				@NgField("public selectedStaffs? : StaffDTO[];"),
				@NgField("public selectedStaff? : StaffDTO;"),
				@NgField("public selectedGraders? : GraderDTO[];"),
				@NgField("public selectedGrader? : GraderDTO;"),
				@NgField("public selectedStations? : StationDetailsDTO[];"),
				@NgField("public selectedMaterials? : MaterialDTO[];"),
				@NgField("public selectedImages? : MaterialDTO[];"),
				@NgField("public selectedLine? : PackingSessionLineDTO; //the dynamic tab display for lines"),
				@NgField("public lineSelected? : PackingSessionLineDTO; //which line am i clicking for packing group"),
				@NgField("public selectedStation? : StationDetailsDTO;"),
				@NgField("public selectedMaterial? : MaterialDTO;"),
				@NgField("public selectedImage? : MaterialDTO;"),
				@NgField("public selectedInstructionIndex : number = 0;"),
				@NgField("public selectedBonusStructure? : PackingSessionBonusStructureDTO;"),
				@NgField("public sessionStepsCompleted? : PackingSessionCompletedStepsDTO;"),
				@NgField("public openTasksDialog$ : BehaviorSubject<boolean> = new BehaviorSubject<boolean>(false);"),
				@NgField("public selectedMonitorNumber : number = 0;"),
				@NgField("public selectedMonitor? : MonitorDTO;"),
				@NgField("public selectedMonitorSlides? : DashboardConfigDTO[];"),
				@NgField("public packoutReloadKey : number = 0;"),
				@NgField("public tasksRunning : boolean = false;"),
				@NgField("public asideVisible : boolean = false;"),
				@NgField("public appEvents = new Subject<any>();"),
		}
)
@NgComponentReferences(value = {
		@NgComponentReference(FarmDTO.class),
		@NgComponentReference(PackingSessionMetaDataDTO.class),
		@NgComponentReference(ResultsDTO.class),
		@NgComponentReference(AggregateProgress.class),
		@NgComponentReference(ManagerSnapshot.class),
		@NgComponentReference(SenderSnapshot.class),
		@NgComponentReference(StaffDTO.class),
		@NgComponentReference(GraderDTO.class),
		@NgComponentReference(StationDetailsDTO.class),
		@NgComponentReference(MaterialDTO.class),
		@NgComponentReference(PackInstructionDTO.class),
		@NgComponentReference(PackingSessionBonusStructureDTO.class),
		@NgComponentReference(PackingSessionCompletedStepsDTO.class),
		@NgComponentReference(PackingSessionDTO.class),
		@NgComponentReference(PackingSessionLineDTO.class),
		@NgComponentReference(MonitorDTO.class),
		@NgComponentReference(DashboardConfigDTO.class),
})
@NgImportReference(reference = "rxjs", value = "Subject")
public class AppProvider implements INgServiceProvider<AppProvider>
	{
		// Returns "root", so the generated Angular service is registered at the application root,
		// which matches singleton = true above.
		public String providedIn()
			{
				return "root";
			}
	}
