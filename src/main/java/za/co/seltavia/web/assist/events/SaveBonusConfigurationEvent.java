/*
 * At init, binds the packing session's bonus structure as JSON into a "bonus" attribute on the
 * component. On click, that value is sent through one publisher, and the same message object then
 * goes through a second publisher with a done flag. Because both publishes use one message, the
 * done message also carries "bonus" whenever it was set. The bonus publish, when it happens,
 * always comes before the done publish.
 */
package za.co.seltavia.web.assist.events;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.DefaultClick;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.UWEServerMessage;

/**
 * Saves the bonus configuration and marks it as done
 */
public class SaveBonusConfigurationEvent extends DefaultClick<SaveBonusConfigurationEvent> implements IUWESystem
{
    /**
     * This receives the message with "doneBonusStructure" set, and it does so on every click.
     */
    @Inject
    @Named("SessionDoneBonusConfigurationAction")
    private VertxEventPublisher<UWEServerMessage> sessionDoneBonusConfigurationPublisher;

    /**
     * This receives the message only when a non-blank bonus was sent with the call.
     */
    @Inject
    @Named("SetSessionBonus")
    private VertxEventPublisher<UWEServerMessage> setSessionBonusPublisher;

    public SaveBonusConfigurationEvent()
    {
        //No config
    }

    public SaveBonusConfigurationEvent(IComponentHierarchyBase<?, ?> component)
    {
        super(component);
    }

    @Override
    protected void init()
    {
        // Without a bound component, no attribute is added, and onClick then finds no "bonus"
        // value.
        if (getComponent() != null)
        {
            // The bracketed attribute binds a client-side expression; the "| json" pipe serialises
            // the bonus structure, and a null session gives no structure.
            getComponent().asAttributeBase().addAttribute("[attr.bonus]", "app.packingSession?.bonusStructure | json");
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
                    
                    // Get the bonus structure from the attribute and send it to server
                    String bonusJson = getAttributeCI(call, "bonus");
                    // A missing or blank bonus skips only the set-bonus publish; the done flag is
                    // still sent.
                    if (bonusJson != null && !bonusJson.isBlank())
                    {
                        serverMessage.getData().put("bonus", bonusJson);
                        setSessionBonusPublisher.publish(serverMessage);
                    }
                    
                    // Mark configuration as done
                    serverMessage.getData().put("doneBonusStructure", Boolean.TRUE);
                    sessionDoneBonusConfigurationPublisher.publish(serverMessage);
                    return Uni.createFrom().voidItem();
                });
    }
}
