/*
 * Declares the Angular application root, with UweAssistBoot as its boot component, and turns
 * incoming Ajax calls into server messages. init sets page options, styles, stylesheet references
 * and the running environment, then hands over to the parent initialisation. getWebSocketMessage
 * is a static helper that builds a UWEServerMessage from several sources: the call's data payload,
 * the call-scope request id, identifiers read from local storage and parameters, and copies of the
 * storage maps and url.
 */
package za.co.seltavia.web.assist;

import com.google.common.base.Strings;
import com.guicedee.client.CallScopeProperties;
import com.guicedee.client.IGuiceContext;
import com.guicedee.guicedinjection.properties.GlobalProperties;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.angular.client.annotations.angular.NgApp;
import com.jwebmp.core.base.angular.services.NGApplication;
import com.jwebmp.core.base.references.CSSReference;
import com.jwebmp.core.base.servlets.enumarations.DevelopmentEnvironments;
import com.jwebmp.core.base.servlets.enumarations.RequirementsPriority;

import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import lombok.extern.log4j.Log4j2;

import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.server.PackingSessionService;

@Log4j2
@SuppressWarnings("unchecked")
@NgApp(
        value = "uweassist",
        bootComponent = UweAssistBoot.class
)
public class UweAssistApplication
        extends NGApplication<UweAssistApplication>
{

    /**
     * Every option and reference is applied before super.init(), so the parent initialisation runs
     * with them already in place.
     */
    @Override
    public void init()
    {
        getOptions().setTitle("UWE Assist 2026");
        getOptions().setFavIcon("logo/logo-small.png");
        getOptions().setAuthor("Alex Sample");

        addStyle("height: 100%; width: 100%;");

        // The double cast through Object recovers the CSSReference type from the fluent setter's
        // generic return.
        addCssReference((CSSReference) (Object) new CSSReference("ThemeOverride", 0.1, "/themeoverride.scss").setPriority(RequirementsPriority.StoneLast));
        // Integer.MAX_VALUE - 50 sets a sort order far above small values while leaving room for
        // larger ones.
        addCssReference((CSSReference) (Object) ((CSSReference) (Object) new CSSReference("FullCalendarTheme", 0.1, "/fullcalendar_theme.scss").setPriority(RequirementsPriority.StoneLast)).setSortOrder(Integer.MAX_VALUE - 50));
        addCssReference((CSSReference) (Object) new CSSReference("PrintConfig", 0.1, "/printerconfig.scss").setPriority(RequirementsPriority.StoneLast));

        // Only the exact, case-sensitive value PRODUCTION selects Production; an unset variable or
        // any other text, such as production, gives Development.
        setRunningEnvironment(GlobalProperties.getSystemPropertyOrEnvironment("WEB_ENVIRONMENT", "DEVELOPMENT")
                .equals("PRODUCTION") ? DevelopmentEnvironments.Production : DevelopmentEnvironments.Development);

        super.init();
    }

    public static UWEServerMessage getWebSocketMessage(AjaxCall<?> call)
    {

        Map<String, Object> data = (Map<String, Object>) call.getUnknownFields()
                                                              .get("data");
        UWEServerMessage message = new UWEServerMessage();
        message.setData(data);
        Map<String, String> localStorage = call.getLocalStorage();
        // Iterating a TreeSet copy of the keys lets entries be removed from the map itself without
        // disturbing the loop, which would otherwise risk a ConcurrentModificationException.
        for (var k : new TreeSet<>(localStorage.keySet()))
        {
            // DataTables_ entries are dropped so they are not forwarded in the localstorage entry
            // added to the message data below.
            if (k.startsWith("DataTables_"))
            {
                localStorage.remove(k);
            }
        }

        // A non-empty value that is not a valid UUID makes UUID.fromString throw
        // IllegalArgumentException out of this method.
        if (!Strings.isNullOrEmpty(localStorage.get("jwamsmk")))
        {
            message.setLocalStorageKey(UUID.fromString(localStorage.get("jwamsmk")));
        }
        // If the call scope has no RequestContextId entry, toString() on null throws
        // NullPointerException.
        message.setSocketId(((CallScopeProperties) IGuiceContext.get(CallScopeProperties.class)).getProperties()
                                                                                                .get("RequestContextId")
                                                                                                .toString());
        // These keys are checked only for null; an empty string reaching UUID.fromString throws.
        if (localStorage.get("viewFarmId") != null)
        {
            message.setFarmId(UUID.fromString(localStorage.get("viewFarmId")));
        }
        if (localStorage.get("viewPackingShedId") != null)
        {
            message.setPackshedId(UUID.fromString(localStorage.get("viewPackingShedId")));
        }
        if (localStorage.get("viewPackingSessionId") != null)
        {
            message.setPackingSessionId(UUID.fromString(localStorage.get("viewPackingSessionId")));
        }

        // A viewSessionId parameter overrides any packing session id read from storage; this first
        // parse sits outside the try, so a malformed value throws.
        if (call.getParameters()
                .containsKey("viewSessionId"))
        {
            message.setPackingSessionId(UUID.fromString((String) call.getParameters()
                    .get("viewSessionId")));
            try
            {
                UUID sid = UUID.fromString((String) call.getParameters()
                        .get("viewSessionId"));
                // The cached session fills only farm and packshed ids that are still unset; with
                // viewFarmId in storage but no viewPackingShedId, for example, the farm stays as
                // stored and the packshed comes from the session.
                PackingSessionService.getCachedSession(sid)
                        .ifPresent(ps -> {
                            if (message.getFarmId() == null && ps.getFarmId() != null)
                            {
                                message.setFarmId(ps.getFarmId());
                            }
                            if (message.getPackshedId() == null && ps.getPackshedId() != null)
                            {
                                message.setPackshedId(ps.getPackshedId());
                            }
                        });
            } catch (Throwable e) {
                // ignore session lookup failures
            }
        }

        if (localStorage != null && !localStorage.isEmpty())
        {
            message.getData()
                    .put("localstorage", localStorage);
        }
        if (call.getSessionStorage() != null && !call.getSessionStorage()
                .isEmpty())
        {
            message.getData()
                    .put("sessionstorage", call.getSessionStorage());
        }
        // The url value is copied into the data first; a url that is not a map or lacks pathname
        // is only logged, and the copied entry stays.
        if (call.getUnknownFields()
                .containsKey("url"))
        {
            message.getData()
                    .put("url", call.getUnknownFields()
                            .get("url"));
            try
            {
                Map<String, Object> urlMap    = (Map<String, Object>) message.getData()
                                                                             .get("url");
                String              pathName = urlMap.get("pathname")
                                                     .toString();
            } catch (Throwable T)
            {
                log.error("Failed to parse url", T);
            }
        }
        return message;
    }


}
