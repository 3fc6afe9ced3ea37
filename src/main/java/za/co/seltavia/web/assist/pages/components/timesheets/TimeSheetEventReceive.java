/*
 * Handler for events received from an external drag source, registered by SessionTimeSheets.
 * onEventReceive takes no action and publishes nothing.
 */
package za.co.seltavia.web.assist.pages.components.timesheets;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.plugins.fullcalendar.events.FullCalendarEventInfo;
import com.jwebmp.plugins.fullcalendar.events.FullCalendarEventReceiveEvent;

public class TimeSheetEventReceive
        extends FullCalendarEventReceiveEvent {
    @Override
    public void onEventReceive(AjaxCall<?> call, AjaxResponse<?> ajaxResponse, FullCalendarEventInfo selectEvent) {
    }
}
