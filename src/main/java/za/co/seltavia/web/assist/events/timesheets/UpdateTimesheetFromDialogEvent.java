package za.co.seltavia.web.assist.events.timesheets;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;

import io.smallrye.mutiny.Uni;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import lombok.Generated;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.DefaultClick;
import za.co.uweassist.constants.actions.UWEServerMessage;

/**
 * Handles the update-timesheet event by sending an update request to the server
 */
public class UpdateTimesheetFromDialogEvent
        extends DefaultClick<UpdateTimesheetFromDialogEvent>
{
    @Generated
    private static final Logger log = LogManager.getLogger(UpdateTimesheetFromDialogEvent.class);

    @Inject
    @Named("UpdateTimesheetRequestListener")
    private VertxEventPublisher<UWEServerMessage> updateTimesheetRequestListener;

    @Override
    public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
    {
        return super.onClick(call, response).chain(() -> {
            String timeSheetId = getAttributeCI(call, "timesheetid");
            String staffId = getAttributeCI(call, "staffId");
            String staffNumber = getAttributeCI(call, "staffNumber");
            String startTime = getAttributeCI(call, "startTime");
            String endTime = getAttributeCI(call, "endTime");

            if (timeSheetId == null || timeSheetId.isBlank())
            {
                log.warn("No timeSheetId provided for update");
                return Uni.createFrom().voidItem();
            }
            if ((staffId == null || staffId.isBlank()) && (staffNumber == null || staffNumber.isBlank()))
            {
                log.warn("No staffId or staffNumber provided for update");
                return Uni.createFrom().voidItem();
            }

            UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);
            message.getData().put("timeSheetId", timeSheetId);
            if (staffId != null && !staffId.isBlank())
            {
                message.getData().put("staffId", staffId);
            }
            if (staffNumber != null && !staffNumber.isBlank())
            {
                message.getData().put("staffNumber", staffNumber);
            }
            if (startTime != null && !startTime.isBlank())
            {
                message.getData().put("startTime", normalizeTimeLike(startTime));
            }
            if (endTime != null && !endTime.isBlank())
            {
                message.getData().put("endTime", normalizeTimeLike(endTime));
            }

            updateTimesheetRequestListener.publish(message);
            return Uni.createFrom().voidItem();
        });
    }

    private String normalizeTimeLike(String input)
    {
        if (input == null || input.isBlank())
        {
            return input;
        }
        // already ISO-8601 with offset
        try
        {
            OffsetDateTime.parse(input.trim());
            return input.trim();
        }
        catch (Exception ignored)
        {
        }
        // Try local date-time with current zone
        try
        {
            LocalDateTime ldt = LocalDateTime.parse(input.trim());
            ZonedDateTime zdt = ldt.atZone(ZoneId.systemDefault());
            return zdt.withZoneSameInstant(ZoneId.of("UTC")).toOffsetDateTime().toString();
        }
        catch (Exception ignored)
        {
        }
        // Try H:mm or H:mm:ss
        try
        {
            DateTimeFormatter fmt = DateTimeFormatter.ofPattern("H:mm[:ss]");
            LocalTime lt = LocalTime.parse(input.trim(), fmt);
            LocalDate today = LocalDate.now(ZoneId.systemDefault());
            ZonedDateTime localZdt = ZonedDateTime.of(today, lt, ZoneId.systemDefault());
            OffsetDateTime odt = localZdt.withZoneSameInstant(ZoneId.of("UTC")).toOffsetDateTime();
            return odt.toString();
        }
        catch (Exception ignored)
        {
        }
        return input.trim();
    }
}
