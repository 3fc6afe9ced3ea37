/*
 * Handler for external items dropped onto the calendar, registered by SessionTimeSheets. onDrop
 * takes no action and publishes nothing.
 */
package za.co.seltavia.web.assist.pages.components.timesheets;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.plugins.fullcalendar.events.FullCalendarDropEvent;
import com.jwebmp.plugins.fullcalendar.events.FullCalendarEventInfo;

public class TimeSheetDrop
        extends FullCalendarDropEvent {
    @Override
    public void onDrop(AjaxCall<?> call, AjaxResponse<?> ajaxResponse, FullCalendarEventInfo selectEvent) {

    }
}
