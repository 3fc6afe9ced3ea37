/*
 * Turns a clicked calendar event into a timeSheet map and publishes it on the
 * EditTimeSheetToCalendarListener channel. The id is kept as a UUID when it parses and as the raw
 * string otherwise. Start and end are converted from server-local time to UTC and added only when
 * present.
 */
package za.co.seltavia.web.assist.pages.components.timesheets;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.plugins.fullcalendar.events.FullCalendarEventClickEvent;
import com.jwebmp.plugins.fullcalendar.events.FullCalendarEventInfo;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.uweassist.constants.actions.UWEServerMessage;

public class TimeSheetEntryClick
        extends FullCalendarEventClickEvent {

    @Inject
    @Named("EditTimeSheetToCalendarListener")
    private VertxEventPublisher<UWEServerMessage> editTimeSheetToCalendarListener;

    @Override
    public void onEventClick(AjaxCall<?> call, AjaxResponse<?> ajaxResponse, FullCalendarEventInfo selectEvent) {
        UWEServerMessage serverMessage = UweAssistApplication.getWebSocketMessage(call);

        Map<String, Object> timesheet = new HashMap<>();
        // A failure while building the map is swallowed, so the message is still published with
        // whatever was gathered, possibly an empty map.
        try {
            if (selectEvent.getId() != null) {
                try {
                    // For instance, "abc" fails UUID parsing and is stored as the string "abc".
                    UUID id = UUID.fromString(selectEvent.getId());
                    timesheet.put("id", id);
                } catch (Throwable t) {
                    timesheet.put("id", selectEvent.getId());
                }
            }
            OffsetDateTime start = convertToUTCDateTime(selectEvent.getStart());
            OffsetDateTime end = convertToUTCDateTime(selectEvent.getEnd());
            if (start != null) {
                timesheet.put("startDateTime", start);
            }
            if (end != null) {
                timesheet.put("endDateTime", end);
            }
        } catch (Throwable ignored) {
        }

        serverMessage.getData().put("timeSheet", timesheet);

        editTimeSheetToCalendarListener.publish(serverMessage);
    }

    /**
     * Reads the wall-clock time in the JVM default zone and shifts it to UTC, so 10:00 in a UTC+2
     * zone becomes 08:00Z. Null input returns null.
     */
    private OffsetDateTime convertToUTCDateTime(LocalDateTime ldt) {
        if (ldt == null) return null;
        ZonedDateTime zonedDateTime = ldt.atZone(ZoneId.systemDefault());
        ZonedDateTime utcZonedDateTime = zonedDateTime.withZoneSameInstant(ZoneId.of("UTC"));
        return utcZonedDateTime.toOffsetDateTime();
    }
}
