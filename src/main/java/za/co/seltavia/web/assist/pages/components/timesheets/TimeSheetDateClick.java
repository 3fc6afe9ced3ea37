/*
 * Date-click handler registered by SessionTimeSheets. onDateClick takes no action, so clicking a
 * slot sends nothing to the server.
 */
package za.co.seltavia.web.assist.pages.components.timesheets;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.plugins.fullcalendar.events.FullCalendarDateClickEvent;
import com.jwebmp.plugins.fullcalendar.events.FullCalendarDateClickEventInfo;

public class TimeSheetDateClick
        extends FullCalendarDateClickEvent {

    @Override
    public void onDateClick(AjaxCall<?> call, AjaxResponse<?> ajaxResponse, FullCalendarDateClickEventInfo dateClickEvent) {

    }
}
