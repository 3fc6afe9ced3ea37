/*
 * Range-selection handler registered by SessionTimeSheets. onSelect only prints "entry selected"
 * to standard output and sends nothing to the browser or the event bus.
 */
package za.co.seltavia.web.assist.pages.components.timesheets;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.plugins.fullcalendar.events.FullCalendarSelectEvent;
import com.jwebmp.plugins.fullcalendar.events.FullCalendarSelectEventInfo;

public class TimeSheetEntrySelect
        extends FullCalendarSelectEvent {

    @Override
    public void onSelect(AjaxCall<?> call, AjaxResponse<?> ajaxResponse, FullCalendarSelectEventInfo selectEvent) {
        // Selected event
        System.out.println("entry selected");
    }

}
