/*
 * Handles the create-farm click. Once the inherited click handling completes, it reads the farm
 * and packing shed names from the call. Only when both are present does it add them, trimmed, to
 * the call's websocket message and publish that message on the "CreateFarm" publisher. Missing
 * names and errors are only logged.
 */
package za.co.seltavia.web.assist.events.farms;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;

import io.smallrye.mutiny.Uni;

import lombok.extern.log4j.Log4j2;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.DefaultClick;
import za.co.uweassist.constants.actions.UWEServerMessage;

@Log4j2
public class CreateFarmClickEvent extends DefaultClick<CreateFarmClickEvent>
{
    @Inject
    @Named("CreateFarm")
    private VertxEventPublisher<UWEServerMessage> createFarmPublisher;

    @Override
    public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
    {
        return super.onClick(call, response)
                .chain(() -> {
                    String farmName = getAttributeCI(call, "farmName");
                    String packingShedName = getAttributeCI(call, "packingShedName");

                    // Both names must be non-null and contain a non-whitespace character; a
                    // farmName of "  " fails here, and only a warning is logged.
                    if (farmName != null && !farmName.isBlank() && packingShedName != null && !packingShedName.isBlank())
                    {
                        try
                        {
                            UWEServerMessage msg = UweAssistApplication.getWebSocketMessage(call);
                            // Values are stored trimmed, so " North " becomes "North", while the
                            // log line below prints the untrimmed values.
                            msg.getData().put("farmName", farmName.trim());
                            msg.getData().put("packingShedName", packingShedName.trim());
                            createFarmPublisher.publish(msg);
                            log.info("CreateFarmClickEvent - Published CreateFarm for '{}' with shed '{}'", farmName, packingShedName);
                        }
                        catch (Throwable t)
                        {
                            // Any failure while building or publishing is logged and swallowed, so
                            // the caller never sees it and the Uni still completes normally.
                            log.error("CreateFarmClickEvent - Error publishing CreateFarm", t);
                        }
                    }
                    else
                    {
                        log.warn("CreateFarmClickEvent - Missing farmName or packingShedName");
                    }
                    return Uni.createFrom()
                            .voidItem();
                });
    }
}
