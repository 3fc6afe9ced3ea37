/*
 * Removes a packing session when clicked. init adds an attribute binding named packingsessionid,
 * fed from the row's packingSessionId, to the component. onClick looks for an attribute of that
 * name on the incoming call and parses it as a UUID. It sets that UUID on the websocket message
 * and publishes on the RemoveSessionFromPackingShedAction channel.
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

public class DeletePackingSessionEvent extends DefaultClick<DeletePackingSessionEvent> implements IUWESystem
{
	@Inject
	@Named("RemoveSessionFromPackingShedAction")
	private VertxEventPublisher<UWEServerMessage> removeSessionPublisher;

	public DeletePackingSessionEvent()
	{
		super();
	}

	public DeletePackingSessionEvent(IComponentHierarchyBase<?,?> component)
	{
		super(component);
	}

	@Override
	protected void init()
	{
		// An event built without a component skips the binding.
		if (getComponent() != null)
		{
			getComponent().asAttributeBase().addAttribute("[attr.packingsessionid]",
			                                              "params.data.packingSessionId");
		}
		super.init();
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response)
				.chain(() -> {
					UWEServerMessage serverMessage = UweAssistApplication.getWebSocketMessage(call);
					// Without the attribute, nothing is published and the click completes
					// normally. A value that is not a UUID makes UUID.fromString throw, which
					// fails the returned Uni.
					if (call.getAttributes()
							.containsKey("packingsessionid"))
					{
						String packingsessionid = call.getAttribute("packingsessionid");
						serverMessage.setPackingSessionId(UUID.fromString(packingsessionid));
						removeSessionPublisher.publish(serverMessage);
					}
					return Uni.createFrom()
							.voidItem();
				});
	}
}
