package za.co.seltavia.web.assist.events.timesheets;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.Generated;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.DefaultClick;
import za.co.uweassist.constants.actions.UWEServerMessage;

/**
 * Handles multi-staff create time sheets click by delegating to the server
 */
public class CreateTimesheetsForSelectionEvent
        extends DefaultClick<CreateTimesheetsForSelectionEvent>
{
    @Generated
    private static final Logger log = LogManager.getLogger(CreateTimesheetsForSelectionEvent.class);

    @Inject
    @Named("CreateTimesheetRequestListener")
    private VertxEventPublisher<UWEServerMessage> createTimesheetRequestListener;

    @Override
    public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
    {
        return super.onClick(call, response).chain(() -> {
            // Extract inputs from the call
            String stationNumberStr = getAttributeCI(call, "stationNumber");
            String startTime = getAttributeCI(call, "startTime");
            String endTime = getAttributeCI(call, "endTime");
            String selectedStaffIdsJson = getAttributeCI(call, "selectedStaffIds");

            if (stationNumberStr == null || stationNumberStr.isBlank())
            {
                log.warn("No stationNumber provided for multi-staff clock-in");
                return Uni.createFrom().voidItem();
            }
            if (selectedStaffIdsJson == null || selectedStaffIdsJson.isBlank())
            {
                log.warn("No staff IDs provided for multi-staff clock-in");
                return Uni.createFrom().voidItem();
            }

            // Parse list of staff IDs JSON array
            List<String> staffIds;
            try
            {
                staffIds = IJsonRepresentation.getObjectMapper().readValue(selectedStaffIdsJson, new TypeReference<List<String>>()
                {
                });
            }
            catch (Exception ex)
            {
                log.warn("selectedStaffIds not JSON array, value={}", selectedStaffIdsJson);
                staffIds = Collections.emptyList();
            }

            if (staffIds.isEmpty())
            {
                log.warn("No valid staff IDs after parsing selectedStaffIds");
                return Uni.createFrom().voidItem();
            }

            if (staffIds.size() > 5)
            {
                log.warn("Limiting staff selection from {} to 5", staffIds.size());
                staffIds = new ArrayList<>(staffIds.subList(0, 5));
            }

            UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);
            Map<String, Object> data = message.getData();

            data.put("listener-name", "sessionTimesheetsCreate");
            data.put("stationNumber", Integer.parseInt(stationNumberStr));
            data.put("staffIds", staffIds);
            if (startTime != null && !startTime.isBlank())
            {
                // normalize backward compatible
                data.put("startTime", normalizeTimeLike(startTime));
            }
            if (endTime != null && !endTime.isBlank())
            {
                // normalize backward compatible
                data.put("endTime", normalizeTimeLike(endTime));
            }

            createTimesheetRequestListener.publish(message);
            return Uni.createFrom().voidItem();
        });
    }

    private String normalizeTimeLike(String input)
    {
        if (input == null || input.isBlank())
        {
            return input;
        }
        // If already ISO-8601 offset/instant string, return as-is
        try
        {
            OffsetDateTime.parse(input.trim());
            return input.trim();
        }
        catch (Exception ignored)
        {
        }
        // Try ISO_LOCAL_DATE_TIME -> convert to server TZ then UTC offset
        try
        {
            LocalDateTime ldt = LocalDateTime.parse(input.trim());
            ZonedDateTime zdt = ldt.atZone(ZoneId.systemDefault());
            return zdt.withZoneSameInstant(ZoneId.of("UTC")).toOffsetDateTime().toString();
        }
        catch (Exception ignored)
        {
        }
        // Try legacy time-only patterns like '6:07' or '06:07' with optional seconds; assume today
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
        // Give up and return the trimmed original for server-side defaulting
        return input.trim();
    }
}
