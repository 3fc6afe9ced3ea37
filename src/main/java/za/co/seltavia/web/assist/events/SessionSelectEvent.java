/*
 * Binds each grid row's packingSessionId into a "packingsessionid" attribute at init. On click, it
 * sets that id on the websocket message and publishes it on SelectPackingSession. It also writes
 * the id to the browser's local storage as viewPackingSessionId, so the client keeps the
 * selection. The step runs after the parent click handling's Uni completes.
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

/**
 * Sends a select packing session message and remembers the selected session in local storage
 */
public class SessionSelectEvent
		extends DefaultClick<SessionSelectEvent>
		implements IUWESystem
{
	/**
	 * The receiver reads the chosen session from the message's packing session id rather than from
	 * its data map.
	 */
	@Inject
	@Named("SelectPackingSession")
	private VertxEventPublisher<UWEServerMessage> selectPackingSessionPublisher;

	/**
	 * No config
	 */
	public SessionSelectEvent()
	{

	}

	/**
	 * Passes it into the super constructor
	 *
	 * @param component
	 * 		The component this is bound to
	 */
	public SessionSelectEvent(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}

	@Override
	protected void init()
	{
		if (getComponent() != null)
		{
			// params.data.packingSessionId is evaluated per clicked row, so each row sends its own
			// session id.
			getComponent().asAttributeBase()
										.addAttribute("[attr.packingsessionid]", "params.data.packingSessionId");
		}
		super.init();
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response)
						.chain(() -> {
							UWEServerMessage serverMessage = UweAssistApplication.getWebSocketMessage(call);
							// Without the attribute, nothing is published and local storage is
							// left unchanged.
							if (call.getAttributes()
											.containsKey("packingsessionid"))
							{
								String packingsessionid = call.getAttribute("packingsessionid");
								// UUID.fromString throws IllegalArgumentException for a malformed
								// id, which happens before both the publish and the local storage
								// write.
								serverMessage.setPackingSessionId(UUID.fromString(packingsessionid));
								selectPackingSessionPublisher.publish(serverMessage);

								// The unparsed string is stored as it arrived, so the value in
								// local storage matches the attribute exactly.
								response.getLocalStorage()
												.put("viewPackingSessionId", packingsessionid);
							}

							return Uni.createFrom().voidItem();
						});
	}
}
