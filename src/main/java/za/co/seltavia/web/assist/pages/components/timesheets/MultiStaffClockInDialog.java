/*
 * Dialog for creating timesheets for several staff at one station in one step. Unlike the edit
 * dialog, its inputs bind to the component's own fields rather than to app. Station choices come
 * from stationOptions over the session report rows. Clock In copies the station, the times and the
 * staff id array, as JSON text, onto its element as attributes, fires
 * CreateTimesheetsForSelectionEvent and closes the dialog.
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

import za.co.seltavia.web.assist.events.timesheets.CreateTimesheetsForSelectionEvent;
import za.co.seltavia.web.assist.providers.SessionReportDTOProvider;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.theme.Icon;

/**
 * stationOptions dedupes rows by Number(stationNumber), keeping the first row's names. It skips
 * NaN values but keeps null or '' as station 0, sorts ascending, and returns an empty list on any
 * error. As a getter it runs on every template read.
 */
@NgComponent("uwe-multi-staff-clockin-dialog")
@NgComponentReferences({
		@NgComponentReference(AppProvider.class),
		@NgComponentReference(SessionReportDTOProvider.class)
})
@NgFields({
		// The station, staff and time inputs write straight into these fields, which start as an
		// empty list, null and empty strings.
		@NgField("public selectedStaffIds: string[] = [];"),
		@NgField("public stationNumber: number | null = null;"),
		@NgField("public startTime: string = '';"),
		@NgField("public endTime: string = '';")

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
public class MultiStaffClockInDialog
		extends WaDialog<MultiStaffClockInDialog>
		implements INgComponent<MultiStaffClockInDialog> {

	public MultiStaffClockInDialog() {
		super("multiStaffClockInDialog");
		setLabel("Create Timesheets");
		addAttribute("[lightDismiss]", "true");
		setWidth("600px");

		// Staff is a multiple select, so selectedStaffIds holds an array of s.id values. Its label
		// joins first and last name with '' defaults: firstName Ana alone gives 'Ana ', trimmed to
		// Ana, and no names give an empty string, so the id shows. Start time is not marked
		// required here.
		DivSimple<?> body = new DivSimple<>()
				.add(


						new WaStack<>()
								.add(
										new WaStack<>()
												.addClass("")
								.add(
										new WaSelect().setLabel("Station")
												.setRequired(true)
												.bind("stationNumber")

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
												.addStyle( "min-width", "180px")
												.setLabel("Staff")
												.setMultiple(true)
												.setMaxOptionsVisible(10)
												.setRequired(true)
												.bind("selectedStaffIds")
												.add(
														new WaSelectOption()
																.addAttribute("*ngFor", "let s of app.staffs || []")
																.addAttribute("[value]", "s.id")
																.add("{{s.fullName || ((s.firstName || '') + ' ' + (s.lastName || '')).trim() || s.id}}")
												)
								)
								)
								.add(
										new WaCluster<>()
												.addClass("wa-split wa-grid")
												.add(
														new WaInput("Start Time", "time").bind("startTime")
																.addStyle("min-width", "145px")

												)
												.add(
														new WaInput("End Time (optional)", "time").bind("endTime")
																.addStyle("min-width", "145px")
												)
								)

				);

		this.add(body);

		// Under attr binding a null stationNumber removes that attribute. The json pipe turns the
		// staff array into indented JSON text, so ['a','b'] arrives as a JSON array string rather
		// than a list.
		DivSimple<?> footer = new WaCluster<>()
				.setSplit()
				.add(
						new WaButton("Cancel").setAppearance(Appearance.Outlined).setVariant(Variant.Neutral).addAttribute("data-dialog", "close")
				)
				.add(
						new WaButton("Clock In")
								.setAppearance(Appearance.Outlined)
								.setVariant(Variant.Brand)
								.setPrefix(new Icon("clock"))
								.addAttribute("[attr.stationNumber]", "stationNumber")
								.addAttribute("[attr.startTime]", "startTime")
								.addAttribute("[attr.endTime]", "endTime")
								.addAttribute("[attr.selectedStaffIds]", "selectedStaffIds | json")
								.addAttribute("data-dialog", "close")
								.addEvent(new CreateTimesheetsForSelectionEvent())
				);

		this.add(footer);
	}
}
