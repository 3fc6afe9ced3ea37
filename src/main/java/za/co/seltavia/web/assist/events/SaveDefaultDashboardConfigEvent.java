package za.co.seltavia.web.assist.events;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.client.IGuiceContext;
import com.guicedee.client.implementations.ObjectBinderKeys;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import java.util.Map;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.DefaultClick;
import za.co.uweassist.constants.actions.FarmAction;
import za.co.uweassist.constants.actions.FarmIdentifiableAction;
import za.co.uweassist.constants.actions.UWEServerMessage;

/**
 * Saves the default dashboard configuration sent from the client.
 * The client posts it through the attribute `dashboardConfig` (JSON). This event forwards that payload
 * to the server via the farm update queue with action DashboardConfigAction.
 */
public class SaveDefaultDashboardConfigEvent extends DefaultClick<SaveDefaultDashboardConfigEvent>
{
    @Inject
    @Named("FarmUpdate")
    private VertxEventPublisher<FarmIdentifiableAction<?>> farmUpdateQueue;

    public SaveDefaultDashboardConfigEvent()
    {
        // No config
    }

    public SaveDefaultDashboardConfigEvent(IComponentHierarchyBase<?, ?> component)
    {
        super(component);
    }

    @Override
    protected void init()
    {
        // Bring current dashboard config into the attribute automatically
        if (getComponent() != null)
        {
            // Binds the dashboardConfig of the first packing shed only. If there is no farm, no
            // shed list or an empty list, the safe navigation yields no value and the click
            // carries no config.
            getComponent().asAttributeBase().addAttribute("[attr.dashboardConfig]", "app.farm?.packingSheds?.at(0)?.dashboardConfig | json");
        }
        super.init();
    }

    @Override
    public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
    {
        return super.onClick(call, response)
                .chain(() ->
                {
                    UWEServerMessage serverMessage = UweAssistApplication.getWebSocketMessage(call);

                    // Merge the client's dashboard JSON into the server message's data, then publish to FarmUpdate.
                    String dashboardJson = getAttributeCI(call, "dashboardConfig");
                    if (dashboardJson != null && !dashboardJson.isBlank())
                    {
                        try
                        {
                            // Parses with the ObjectMapper bound in the Guice context under
                            // DefaultObjectMapper.
                            ObjectMapper om = (ObjectMapper) IGuiceContext.get(ObjectBinderKeys.DefaultObjectMapper);
                            // The JSON must be an object. An array or a scalar fails to map to
                            // Map, so the catch below swallows it.
                            Map<String, Object> asMap = om.readValue(dashboardJson, Map.class);
                            // Top-level keys are merged straight into the message data and
                            // overwrite entries with the same name. For example, {"a":1} sets data
                            // "a" to 1.
                            serverMessage.getData().putAll(asMap);
                        }
                        catch (Exception ignored)
                        {
                            // If parsing fails, we still publish the base message with action
                        }
                    }

                    // This is also reached when the attribute is missing or blank, and then only
                    // the base message is sent.
                    FarmIdentifiableAction<?> fia = new FarmIdentifiableAction<>(serverMessage);
                    fia.setFarmAction(FarmAction.DashboardConfigAction);
                    farmUpdateQueue.publish(fia);
                    return Uni.createFrom().voidItem();
                });
    }
}
