/*
 * Forwards the "config" attribute to the server as a BarcodeSetupAction on the FarmUpdate queue,
 * after the parent click handling completes. The raw value always goes into the message data, and
 * it is also attached as the barcodeRulesConfig property when it is not blank.
 */
package za.co.seltavia.web.assist.events;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;

import io.smallrye.mutiny.Uni;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.DefaultClick;
import za.co.uweassist.constants.actions.FarmAction;
import za.co.uweassist.constants.actions.FarmIdentifiableAction;
import za.co.uweassist.constants.actions.UWEServerMessage;

/**
 * Sends a barcode rules configuration to the server via the farm event bus.
 * Expects attribute "config" containing a JSON string for the barcode
 * rules configuration.
 */
public class SaveBarcodeConfigEvent extends DefaultClick<SaveBarcodeConfigEvent>
{
    /**
     * This is the same FarmUpdate address the other farm actions use; the receiver tells them
     * apart by their FarmAction.
     */
    @Inject
    @Named("FarmUpdate")
    private VertxEventPublisher<FarmIdentifiableAction<?>> farmUpdateQueue;

    @Override
    public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
    {
        return super.onClick(call, response).chain(() ->
        {
            String configJson = getAttributeCI(call, "config");

            UWEServerMessage ws = UweAssistApplication.getWebSocketMessage(call);
            // This is stored even when it is null or blank, so the message data always has a
            // "config" key.
            ws.getData().put("config", configJson);
            FarmIdentifiableAction<?> fia = new FarmIdentifiableAction<>(ws);
            fia.setFarmAction(FarmAction.BarcodeSetupAction);
            // A missing or blank config only skips the property; the action is still published.
            if (configJson != null && !configJson.isBlank())
            {
                fia.addProperty("barcodeRulesConfig", configJson);
            }
            farmUpdateQueue.publish(fia);
            return Uni.createFrom().voidItem();
        });
    }
}
