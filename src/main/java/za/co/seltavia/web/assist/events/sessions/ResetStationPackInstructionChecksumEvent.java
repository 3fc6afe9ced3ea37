/*
 * Turns a click into a pack instruction checksum reset request published under the
 * ResetPackInstructionChecksum name. After the parent DefaultClick handler completes, onClick
 * gathers ids from the packInstructionIds attribute or the raw unknown field of that name. It
 * falls back to a single packInstructionId and sends nothing when neither is present.
 * parsePackInstructionIds dispatches on the raw type, parsePackInstructionIdsString tries several
 * text parsers in turn, and addPackInstructionId turns each item, including maps with an id key,
 * into a trimmed string.
 */
package za.co.seltavia.web.assist.events.sessions;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.DefaultClick;
import za.co.uweassist.constants.actions.UWEServerMessage;

public class ResetStationPackInstructionChecksumEvent extends DefaultClick<ResetStationPackInstructionChecksumEvent>
{
    @Inject
    @Named("ResetPackInstructionChecksum")
    private VertxEventPublisher<UWEServerMessage> resetPackInstructionChecksum;

    public ResetStationPackInstructionChecksumEvent()
    {
        //No config needed
    }

    public ResetStationPackInstructionChecksumEvent(IComponentHierarchyBase<?, ?> component)
    {
        super(component);
    }

    @SuppressWarnings("all")
    @Override
    public Uni<Void> onClick(AjaxCall<?> stringAjaxCall, AjaxResponse<?> stringAjaxResponse)
    {
        return super.onClick(stringAjaxCall, stringAjaxResponse)
                .chain(() ->
                {
                    String graderNumber = getAttributeCI(stringAjaxCall, "graderNumber");

                    UWEServerMessage callMessage = UweAssistApplication.getWebSocketMessage(stringAjaxCall);

                    List<String> packInstructionIds = parsePackInstructionIds(getAttributeCI(stringAjaxCall, "packInstructionIds"));
                    // When the attribute gives no ids, the raw unknown field is tried, since it
                    // may be a list or array that never passed through text.
                    if ((packInstructionIds == null || packInstructionIds.isEmpty())
                        && stringAjaxCall.getUnknownFields().containsKey("packInstructionIds"))
                    {
                        Object raw = stringAjaxCall.getUnknownFields().get("packInstructionIds");
                        packInstructionIds = parsePackInstructionIds(raw);
                    }

                    if (packInstructionIds != null && !packInstructionIds.isEmpty())
                    {
                        callMessage.getData().put("packInstructionIds", packInstructionIds);
                    }
                    else
                    {
                        // Fallback: single packInstructionId
                        String packInstructionId = getAttributeCI(stringAjaxCall, "packInstructionId");
                        if (packInstructionId == null || packInstructionId.isBlank())
                        {
                            // No ids were found in either form, so this completes without
                            // publishing.
                            return Uni.createFrom().voidItem();
                        }
                        callMessage.getData().put("packInstructionId", packInstructionId);
                    }

                    if (graderNumber != null && !graderNumber.isBlank())
                    {
                        try
                        {
                            // Integer.parseInt rejects untrimmed or non-numeric text such as
                            // "12a". The exception is swallowed and the message is sent without
                            // graderNumber.
                            callMessage.getData().put("graderNumber", Integer.parseInt(graderNumber));
                        }
                        catch (NumberFormatException nfe)
                        {
                            // Invalid grader number; ignore
                        }
                    }

                    resetPackInstructionChecksum.send(callMessage);
                    return Uni.createFrom().voidItem();
                });
    }

    /**
     * Returns null instead of an empty list when nothing is found. Iterables and arrays feed each
     * element to addPackInstructionId, and any other non-string value is parsed from its
     * String.valueOf text.
     */
    @SuppressWarnings("unchecked")
    private List<String> parsePackInstructionIds(Object raw)
    {
        if (raw == null)
        {
            return null;
        }

        if (raw instanceof String str)
        {
            return parsePackInstructionIdsString(str);
        }

        if (raw instanceof Iterable<?> iterable)
        {
            List<String> ids = new ArrayList<>();
            for (Object o : iterable)
            {
                addPackInstructionId(ids, o);
            }
            return ids.isEmpty() ? null : ids;
        }

        if (raw.getClass().isArray())
        {
            List<String> ids = new ArrayList<>();
            int len = Array.getLength(raw);
            for (int i = 0; i < len; i++)
            {
                addPackInstructionId(ids, Array.get(raw, i));
            }
            return ids.isEmpty() ? null : ids;
        }

        return parsePackInstructionIdsString(String.valueOf(raw));
    }

    /**
     * Each later strategy runs only when the earlier ones gave null or an empty list, and every
     * result passes the final filter. The return value is therefore either null or a list of
     * trimmed, non-empty ids, none of which is "null".
     */
    private List<String> parsePackInstructionIdsString(String raw)
    {
        if (raw == null)
        {
            return null;
        }

        String cleaned = raw.trim();
        if (cleaned.isEmpty())
        {
            return null;
        }

        // Quotes can arrive HTML-encoded. Decoding them lets "[&quot;p1&quot;]" parse as ["p1"].
        cleaned = cleaned.replace("&quot;", "\"")
                .replace("&#34;", "\"")
                .replace("&#x22;", "\"");

        List<String> ids = null;

        try
        {
            // The first pass expects a plain JSON array of strings, such as ["p1","p2"].
            ids = IJsonRepresentation.getObjectMapper().readValue(cleaned, new TypeReference<List<String>>()
            {
            });
        }
        catch (Exception ignore)
        {
            // Fall through to other parsing strategies
        }

        if (ids == null || ids.isEmpty())
        {
            try
            {
                // The second pass covers arrays holding objects, so [{"id":"p1"}] yields ["p1"]
                // through the map handling in addPackInstructionId.
                List<Object> items = IJsonRepresentation.getObjectMapper().readValue(cleaned, new TypeReference<List<Object>>()
                {
                });
                List<String> parsed = new ArrayList<>();
                for (Object item : items)
                {
                    addPackInstructionId(parsed, item);
                }
                if (!parsed.isEmpty())
                {
                    ids = parsed;
                }
            }
            catch (Exception ignore)
            {
                // Fall through to comma-separated parsing
            }
        }

        if (ids == null || ids.isEmpty())
        {
            // The last resort handles text that is not valid JSON. One pair of outer brackets and
            // the double quotes around each token are stripped, and blank or "null" tokens are
            // dropped, so [p1, "p2", null] yields [p1, p2] and a bare p1 yields [p1].
            String trimmed = cleaned;
            if (trimmed.startsWith("[") && trimmed.endsWith("]") && trimmed.length() > 1)
            {
                trimmed = trimmed.substring(1, trimmed.length() - 1);
            }
            String[] parts = trimmed.split(",");
            List<String> parsed = new ArrayList<>();
            for (String part : parts)
            {
                String token = part.trim();
                if (token.startsWith("\"") && token.endsWith("\"") && token.length() > 1)
                {
                    token = token.substring(1, token.length() - 1);
                }
                if (!token.isBlank() && !"null".equalsIgnoreCase(token))
                {
                    parsed.add(token);
                }
            }
            if (!parsed.isEmpty())
            {
                ids = parsed;
            }
        }

        if (ids != null && !ids.isEmpty())
        {
            // This filter also cleans JSON results, whose elements were not trimmed. For example
            // [" p1 ", null, "null"] becomes [p1], and a list with nothing left turns into null.
            List<String> filtered = new ArrayList<>();
            for (String id : ids)
            {
                if (id == null)
                {
                    continue;
                }
                String value = id.trim();
                if (value.isEmpty() || "null".equalsIgnoreCase(value))
                {
                    continue;
                }
                filtered.add(value);
            }
            ids = filtered.isEmpty() ? null : filtered;
        }

        return ids;
    }

    /**
     * Adds at most one string per call. For a map, the exact key id is checked first, then the
     * first key equal to id ignoring case, and the value found goes back through this method so
     * nested maps and trimming apply to it. A map with no id, or whose id is null, is added as its
     * String.valueOf text.
     */
    private void addPackInstructionId(List<String> ids, Object item)
    {
        if (item == null)
        {
            return;
        }

        if (item instanceof Map<?, ?> map)
        {
            Object idObj = null;
            if (map.containsKey("id"))
            {
                idObj = map.get("id");
            }
            else
            {
                for (Map.Entry<?, ?> entry : map.entrySet())
                {
                    if (entry.getKey() != null && "id".equalsIgnoreCase(entry.getKey().toString()))
                    {
                        idObj = entry.getValue();
                        break;
                    }
                }
            }

            if (idObj != null)
            {
                addPackInstructionId(ids, idObj);
                return;
            }
        }

        // Scalars and id-less maps end here: the text is trimmed, and empty text or the word null
        // in any case is skipped.
        String str = String.valueOf(item).trim();
        if (!str.isEmpty() && !"null".equalsIgnoreCase(str))
        {
            ids.add(str);
        }
    }
}
