/*
 * Plain container for the session timesheets view, holding the timesheet list followed by the
 * multi-staff clock-in dialog and the timesheet edit dialog.
 */
package za.co.seltavia.web.assist.pages.contents;

import com.jwebmp.core.base.html.DivSimple;

import za.co.seltavia.web.assist.pages.components.timesheets.EditTimesheetDialog;
import za.co.seltavia.web.assist.pages.components.timesheets.MultiStaffClockInDialog;
import za.co.seltavia.web.assist.pages.components.timesheets.SessionTimeSheets;

public class SessionTimesheetsContent
		extends DivSimple<SessionTimesheetsContent>

{

	public SessionTimesheetsContent()
	{
		addMainContent();
	}

	/**
	 * The order of the add calls sets the DOM order, so both dialogs come after the list.
	 */
	private void addMainContent()
	{
		add(new SessionTimeSheets());
		add(new MultiStaffClockInDialog());
		add(new EditTimesheetDialog());
	}
}
