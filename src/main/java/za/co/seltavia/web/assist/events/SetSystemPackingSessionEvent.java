/*
 * Selects a packing session from a click. init binds the clicked item's packingSessionId to a
 * packingsessionid attribute on the component. onClick parses that attribute into a UUID, sets it
 * on the websocket message and publishes the message through SetSystemPackingSession. It then
 * stores the raw string in the browser's local storage under viewPackingSessionId.
 */
package za.co.seltavia.web.assist.events;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import java.util.UUID;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.DefaultClick;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.UWEServerMessage;

public class SetSystemPackingSessionEvent extends DefaultClick<SetSystemPackingSessionEvent> implements IUWESystem
{


	@Inject
	@Named("SetSystemPackingSession")
	private VertxEventPublisher<UWEServerMessage> setSystemPackingSessionPublisher;

	public SetSystemPackingSessionEvent()
	{

	}

	public SetSystemPackingSessionEvent(IComponentHierarchyBase<?, ?> base)
	{
		super(base);
	}

	@Override
	protected void init()
	{
		// An event built with the no-argument constructor has no component, so the binding is
		// skipped. The binding is added before delegating, so it is in place when the parent's
		// initialisation runs.
		if (getComponent() != null)
		{
			// The [attr.packingsessionid] binding evaluates params.data.packingSessionId on the
			// client, and onClick later reads that value back under the packingsessionid key.
			getComponent()
					.asAttributeBase()
					.addAttribute("[attr.packingsessionid]", "params.data.packingSessionId");
		}
		super.init();
	}

    @Override
    public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response) {
        return super.onClick(call, response)
                .chain(() -> {
                    var serverMessage = UweAssistApplication.getWebSocketMessage(call);

                    // Without the attribute the click publishes nothing and leaves local storage
                    // unchanged.
                    if (call
                            .getAttributes()
                            .containsKey("packingsessionid"))
                    {
                        String packingsessionid = call.getAttribute("packingsessionid");
                        // UUID.fromString throws IllegalArgumentException on a malformed value,
                        // which ends the chain before anything is published or stored.
                        UUID   pid              = UUID.fromString(packingsessionid);
                        serverMessage.setPackingSessionId(pid);
                        setSystemPackingSessionPublisher.publish(serverMessage);
                        // This runs only after publishing and stores the original string rather
                        // than the parsed UUID.
                        response
                                .getLocalStorage()
                                .put("viewPackingSessionId", packingsessionid);
                    }
                    return Uni.createFrom().voidItem();
                });
    }

}
