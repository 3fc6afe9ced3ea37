/*
 * Dialog for changing one timesheet's staff member and its start and end times, with the border
 * and heading coloured from app.selectedTimesheet. The inputs read and write
 * app.editStationNumber, app.editStaffId, app.editStartTime and app.editEndTime on AppProvider.
 * Station choices come from stationOptions over the session report rows. Update copies
 * app.editTimesheetId, the staff id and the times onto its element as attributes, fires
 * UpdateTimesheetFromDialogEvent and closes the dialog.
 */
package za.co.seltavia.web.assist.pages.components.timesheets;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.dialog.WaDialog;
import com.jwebmp.webawesome.components.input.WaInput;
import com.jwebmp.webawesome.components.select.WaSelect;
import com.jwebmp.webawesome.components.select.WaSelectOption;

import za.co.seltavia.web.assist.events.timesheets.UpdateTimesheetFromDialogEvent;
import za.co.seltavia.web.assist.providers.SessionReportDTOProvider;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.theme.Icon;

/**
 * stationOptions is a getter, so it rebuilds the list on every template read. Rows are keyed by
 * Number(stationNumber) and the first row for a number wins: rows with stationNumber '3' (no
 * name), 1, and 3 named X give Station 1 then Station 3, and X is dropped. Number(undefined) is
 * NaN and is skipped, but null or '' becomes 0 and is kept. Any thrown error yields an empty list.
 */
@NgComponent("uwe-edit-timesheet-dialog")
@NgComponentReferences({
		@NgComponentReference(AppProvider.class),
		@NgComponentReference(SessionReportDTOProvider.class)
})
@NgFields({
		@NgField("public editTimesheetId: string | null = null;"),
		@NgField("public editStationNumber: number | null = null;"),
		@NgField("public editStaffId: string | null = null;"),
		@NgField("public editStartTime: string = '';"),
		@NgField("public editEndTime: string = '';")
})
@NgMethod(value = """
/**
 * Unified station options derived from SeasonCurrentGrid dataset (sessionReportProvider.sessionReport.seasonRows).
 * Returns a unique list of stations by stationNumber, sorted ascending.
 */
public get stationOptions(): any[] {
  try {
    const rows: any[] = (this.sessionReportProvider?.sessionReport?.seasonRows || []) as any[];
    const seen = new Set<number>();
    const out: any[] = [];
    for (const r of rows) {
      const sn = Number(r?.stationNumber);
      if (!Number.isFinite(sn)) { continue; }
      if (!seen.has(sn)) {
        seen.add(sn);
        out.push({
          stationNumber: sn,
          lineName: r?.lineName ?? '',
          stationName: r?.stationName ?? ('Station ' + sn)
        });
      }
    }
    out.sort((a,b) => (a.stationNumber||0) - (b.stationNumber||0));
    return out;
  } catch {
    return [];
  }
}
""")
public class EditTimesheetDialog
		extends WaDialog<EditTimesheetDialog>
		implements INgComponent<EditTimesheetDialog> {

	public EditTimesheetDialog() {
		// Element ids are case-sensitive, so code that opens this dialog must use
		// editTimeSheetDialog with the capital S.
		super("editTimeSheetDialog");
		addAttribute("[lightDismiss]", "true");
		setWidth("600px");
		// Falls back to the warning border token when no timesheet is selected or it has no
		// borderColor; a borderColor of red yields 2px solid red.
		addAttribute("[style.border]", "'2px solid ' + (app.selectedTimesheet?.borderColor || 'var(--wa-color-warning-border-loud)')");

		// Heading placed in the dialog's label slot, coloured with the same
		// selected-timesheet-or-warning fallback as the border.
		this.add(
				new DivSimple<>()
						.addAttribute("slot", "label")
						.addAttribute("[style.background]", "app.selectedTimesheet?.backgroundColor || 'var(--wa-color-warning-fill-quiet)'")
						.addAttribute("[style.color]", "app.selectedTimesheet?.textColor || 'var(--wa-color-warning-on-quiet)'")
						.addAttribute("style", "padding:6px 10px; border-bottom: 1px solid var(--wa-color-neutral-border-quiet);")
						.add("Update Timesheet")
		);

		// The station select is disabled, so the station is shown but cannot be edited here. A
		// staff label falls back from fullName to first and last name, then to id: firstName Ana
		// alone joins to 'Ana ' and trims to Ana, while no names at all trim to empty and show the
		// id. Start time is required; end time is not.
		DivSimple<?> body = new DivSimple<>()
				.add(

						new WaStack<>()
						.add(
								new WaStack<>()
									.add(
											new WaSelect().setLabel("Station")
													.setRequired(true)
													.bind("app.editStationNumber")
													.addAttribute("disabled", "")
													.add(
															new WaSelectOption()
																	.addAttribute("*ngFor", "let st of stationOptions || []")
																	.addAttribute("[value]", "st.stationNumber")
																	.add("{{st.stationName || ('Station ' + st.stationNumber)}}")
													)
									)
									.add
											(

											new WaSelect().setWithClear(true)
												.addStyle("min-width", "180px")
												.setLabel("Staff")
												.setRequired(true)
												.setMaxOptionsVisible(10)
												.bind("app.editStaffId")
												.add(
														new WaSelectOption()
																.addAttribute("*ngFor", "let s of app.staffs || []")
																.addAttribute("[value]", "s.id")
																.add("{{s.fullName || [s.firstName, s.lastName].join(' ').trim() || s.id}}")
												)
                                    )
						)
								.add(
										new WaCluster<>()
												.addClass("wa-split wa-grid")
												.add(
														new WaInput("Start Time", "time").bind("app.editStartTime")
																.addStyle("min-width", "145px")
																.setRequired(true)
												)
												.add(
														new WaInput("End Time (optional)", "time").bind("app.editEndTime")
																.addStyle("min-width", "145px")
												)

								)
				);
		this.add(body);

		// The attr bindings put the current app.edit* values on the Update button as attributes. A
		// null value removes its attribute, and the station number is not among them.
		DivSimple<?> footer = new DivSimple<>()
				.addAttribute("slot", "footer")
				.add(
						new WaButton("Cancel").setAppearance(Appearance.Outlined).setVariant(Variant.Neutral).addAttribute("data-dialog", "close")
				)
				.add(
						new WaButton("Update")
								.setAppearance(Appearance.Outlined)
								.setVariant(Variant.Brand)
								.setPrefix(new Icon("pen-to-square"))
								.addAttribute("[attr.timesheetid]", "app.editTimesheetId")
								.addAttribute("[attr.staffId]", "app.editStaffId")
								.addAttribute("[attr.startTime]", "app.editStartTime")
								.addAttribute("[attr.endTime]", "app.editEndTime")
								.addAttribute("data-dialog", "close")
								.addEvent(new UpdateTimesheetFromDialogEvent())
				);

		this.add(footer);
	}
}
