/*
 * Handles resizing a timesheet event. It publishes the event's UUID with the new start and end,
 * converted to UTC, on UpdateTimesheetRequestListener. This is the same channel and keys
 * TimeSheetEventDrop uses, but no station id is sent.
 */
package za.co.seltavia.web.assist.pages.components.timesheets;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.plugins.fullcalendar.events.FullCalendarEventInfo;
import com.jwebmp.plugins.fullcalendar.events.FullCalendarEventResizeEvent;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.UUID;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.uweassist.constants.actions.UWEServerMessage;

public class TimeSheetEventResize

        extends FullCalendarEventResizeEvent {

    @Inject
    @Named("UpdateTimesheetRequestListener")
    private VertxEventPublisher<UWEServerMessage> updateTimesheetRequestListener;

    @Override
    public void onEventResize(AjaxCall<?> call, AjaxResponse<?> ajaxResponse, FullCalendarEventInfo oldEvent, FullCalendarEventInfo selectEvent) {
        // oldEvent supplies the id and selectEvent the resized times. A non-UUID id throws before
        // the message is built or published.
        UUID timeSheetId = UUID.fromString(oldEvent.getId());
        UWEServerMessage serverMessage = UweAssistApplication.getWebSocketMessage(call);
        serverMessage.getData().put("timeSheetId", timeSheetId);
        serverMessage.getData().put("startTime", convertToUTCDateTime(selectEvent.getStart()));
        serverMessage.getData().put("endTime", convertToUTCDateTime(selectEvent.getEnd()));
        updateTimesheetRequestListener.publish(serverMessage);
    }

    /**
     * For example, 17:30 in a UTC+2 default zone gives 15:30Z. Null input returns null, which is
     * then put into the message.
     */
    public OffsetDateTime convertToUTCDateTime(LocalDateTime ldt) {
        if (ldt == null) return null;
        ZonedDateTime zonedDateTime = ldt.atZone(ZoneId.systemDefault()); // assume local zone
        ZonedDateTime utcZonedDateTime = zonedDateTime.withZoneSameInstant(ZoneId.of("UTC"));
        OffsetDateTime offsetDateTime = utcZonedDateTime.toOffsetDateTime();
        return offsetDateTime;

    }
}
