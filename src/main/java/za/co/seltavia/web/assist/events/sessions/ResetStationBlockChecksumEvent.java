/*
 * Turns a click into a block checksum reset request published under the ResetBlockChecksum name.
 * After the parent DefaultClick handler completes, onClick collects block ids from the blockIds
 * attribute or the raw unknown field of the same name. parseIds, addId and parseIdsString turn
 * text, lists, arrays or objects into a list of strings. If no list results it falls back to a
 * single blockId, and when that is absent too nothing is sent; an optional numeric graderNumber is
 * added before the message goes out.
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

public class ResetStationBlockChecksumEvent extends DefaultClick<ResetStationBlockChecksumEvent>
{
    @Inject
    @Named("ResetBlockChecksum")
    private VertxEventPublisher<UWEServerMessage> resetBlockChecksum;

    public ResetStationBlockChecksumEvent()
    {
        //No config needed
    }

    public ResetStationBlockChecksumEvent(IComponentHierarchyBase<?, ?> component)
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

                    // Accept `blockIds` as either List<String> JSON (e.g. blockIds(rec => [..])) or a single `blockId`.
                    List<String> blockIds = parseIds(getAttributeCI(stringAjaxCall, "blockIds"));
                    // When the attribute yields no usable ids, the raw unknown field under the
                    // exact key blockIds is tried, since it may hold a list or array rather than
                    // text.
                    if ((blockIds == null || blockIds.isEmpty()) && stringAjaxCall.getUnknownFields().containsKey("blockIds"))
                    {
                        Object raw = stringAjaxCall.getUnknownFields().get("blockIds");
                        blockIds = parseIds(raw);
                    }

                    if (blockIds != null && !blockIds.isEmpty())
                    {
                        callMessage.getData().put("blockIds", blockIds);
                    }
                    else
                    {
                        // Fallback: single blockId
                        String blockId = getAttributeCI(stringAjaxCall, "blockId");
                        // Neither form is present, so the returned Uni completes without sending
                        // and the reset is skipped.
                        if (blockId == null || blockId.isBlank())
                        {
                            // Unsupported shape; no-op.
                            return Uni.createFrom().voidItem();
                        }
                        callMessage.getData().put("blockId", blockId);
                    }

                    if (graderNumber != null && !graderNumber.isBlank())
                    {
                        try
                        {
                            // The value is stored as an Integer, so "7" becomes 7. parseInt does
                            // not trim, so " 7" or "abc" throws; the exception is caught and the
                            // message is still sent without graderNumber.
                            callMessage.getData().put("graderNumber", Integer.parseInt(graderNumber));
                        }
                        catch (NumberFormatException nfe)
                        {
                            // Invalid grader number; ignore
                        }
                    }

                    resetBlockChecksum.send(callMessage);
                    return Uni.createFrom().voidItem();
                });
    }

    /**
     * Returns null rather than an empty list whenever nothing usable is found, which the
     * null-or-empty checks in onClick rely on. Strings go straight to parseIdsString. Any other
     * value that is neither Iterable nor an array is converted with String.valueOf and parsed the
     * same way.
     */
    @SuppressWarnings("unchecked")
    private List<String> parseIds(Object raw)
    {
        if (raw == null)
        {
            return null;
        }

        if (raw instanceof String str)
        {
            return parseIdsString(str);
        }

        // Iterables: stringify each item (supports both raw IDs and JSON objects with `id`).
        if (raw instanceof Iterable<?> iterable)
        {
            List<String> ids = new ArrayList<>();
            for (Object o : iterable)
            {
                addId(ids, o);
            }
            return ids.isEmpty() ? null : ids;
        }

        // Arrays
        if (raw.getClass().isArray())
        {
            List<String> ids = new ArrayList<>();
            int len = Array.getLength(raw);
            for (int i = 0; i < len; i++)
            {
                addId(ids, Array.get(raw, i));
            }
            return ids.isEmpty() ? null : ids;
        }

        // String (JSON list, comma-separated, or single value)
        return parseIdsString(String.valueOf(raw));
    }

    /**
     * Appends at most one id per item, and non-blank strings are kept untrimmed. Other objects are
     * written to JSON with the shared mapper and read back as a map to take its id, so {id=7} adds
     * "7" and a map without id adds nothing. A value whose JSON is not an object, such as the
     * number 42, makes the map read throw, and String.valueOf adds "42" instead.
     */
    private static void addId(List<String> ids, Object item)
    {
        if (item == null)
        {
            return;
        }
        if (item instanceof String s)
        {
            if (!s.isBlank())
            {
                ids.add(s);
            }
            return;
        }

        // Assume JSON object with `id` attribute
        try
        {
            String json = IJsonRepresentation.getObjectMapper().writeValueAsString(item);
            try
            {
                java.util.Map<String, Object> m = IJsonRepresentation.getObjectMapper().readValue(json, new TypeReference<java.util.Map<String, Object>>()
                {
                });
                Object idObj = m.get("id");
                if (idObj != null)
                {
                    ids.add(String.valueOf(idObj));
                }
            }
            catch (Exception ignore)
            {
                // If conversion fails, fall back to toString
                ids.add(String.valueOf(item));
            }
        }
        catch (Exception ignore)
        {
            // If conversion fails, fall back to toString
            ids.add(String.valueOf(item));
        }
    }

    /**
     * Accepts a JSON array, comma-separated values or a single value. It returns null for blank
     * input or when every part is blank.
     */
    private static List<String> parseIdsString(String str)
    {
        if (str == null)
        {
            return null;
        }

        String s = str.trim();
        if (s.isEmpty())
        {
            return null;
        }

        // JSON list
        if (s.startsWith("[") && s.endsWith("]"))
        {
            try
            {
                List<String> list = IJsonRepresentation.getObjectMapper().readValue(s, new TypeReference<List<String>>()
                {
                });
                // A valid array returns here even when empty, so "[]" gives null without trying
                // comma splitting.
                return list == null || list.isEmpty() ? null : list;
            }
            catch (Exception ignore)
            {
                // fall through
            }
        }

        // Comma-separated
        String[] parts = s.split(",");
        // Reached for non-array text and for bracketed text that is not a valid string array.
        // Brackets are not stripped here, so "a, ,b" yields [a, b] while "[x,y]" yields "[x" and
        // "y]".
        List<String> out = new ArrayList<>();
        for (String p : parts)
        {
            if (p == null)
            {
                continue;
            }
            String t = p.trim();
            if (!t.isBlank())
            {
                out.add(t);
            }
        }
        return out.isEmpty() ? null : out;
    }
}
