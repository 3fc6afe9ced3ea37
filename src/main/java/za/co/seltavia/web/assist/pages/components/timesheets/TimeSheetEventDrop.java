/*
 * Handles a timesheet event dragged to a new time or resource by publishing an update request on
 * UpdateTimesheetRequestListener. The message carries the event's UUID, the new resource id when
 * there is one, and the new start and end converted to UTC. TimeSheetEventResize publishes to the
 * same channel with the same keys apart from the station.
 */
package za.co.seltavia.web.assist.pages.components.timesheets;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.plugins.fullcalendar.events.FullCalendarEventDropEvent;
import com.jwebmp.plugins.fullcalendar.events.FullCalendarEventInfo;
import com.jwebmp.plugins.fullcalendar.options.resources.FullCalendarResourceItem;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.UUID;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.uweassist.constants.actions.UWEServerMessage;

public class TimeSheetEventDrop
        extends FullCalendarEventDropEvent {


    @Inject
    @Named("UpdateTimesheetRequestListener")
    private VertxEventPublisher<UWEServerMessage> updateTimesheetRequestListener;


    @Override
    public void onEventDrop(AjaxCall<?> call, AjaxResponse<?> ajaxResponse, FullCalendarResourceItem oldResource, FullCalendarResourceItem newResource, FullCalendarEventInfo oldEvent, FullCalendarEventInfo newEvent) {
        // The id is taken from the old event and must be a UUID string. Any other value makes
        // fromString throw before anything is published.
        UUID timeSheetId = UUID.fromString(oldEvent.getId());
        UWEServerMessage serverMessage = UweAssistApplication.getWebSocketMessage(call);
        serverMessage.getData().put("timeSheetId", timeSheetId);
        // When newResource or its id is null, newStationId is left out of the message.
        if (newResource != null && newResource.getId() != null) {
            // Pass the station identifier (entity ID) to backend handler
            serverMessage.getData().put("newStationId", newResource.getId());
        }
        // Times come from the new event. A null start or end is put into the message as null.
        serverMessage.getData().put("startTime", convertToUTCDateTime(newEvent.getStart()));
        serverMessage.getData().put("endTime", convertToUTCDateTime(newEvent.getEnd()));
        updateTimesheetRequestListener.publish(serverMessage);
    }

    /**
     * For example, 14:00 in a UTC+2 default zone gives 12:00Z. Null input returns null.
     */
    public OffsetDateTime convertToUTCDateTime(LocalDateTime ldt) {
        if (ldt == null) return null;
        ZonedDateTime zonedDateTime = ldt.atZone(ZoneId.systemDefault()); // assume local zone
        ZonedDateTime utcZonedDateTime = zonedDateTime.withZoneSameInstant(ZoneId.of("UTC"));
        OffsetDateTime offsetDateTime = utcZonedDateTime.toOffsetDateTime();
        return offsetDateTime;
    }
}
