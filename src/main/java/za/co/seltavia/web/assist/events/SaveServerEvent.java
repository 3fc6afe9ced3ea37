/*
 * After the parent SelectedServerClick handling completes, maps the inherited selectedServer
 * through TypeMappings. It puts the mapped result into the websocket message under "server" and
 * publishes the message on the CreateServer address.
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
import za.co.seltavia.web.assist.events.abstractions.SelectedServerClick;
import za.co.seltavia.web.server.TypeMappings;
import za.co.uweassist.constants.actions.UWEServerMessage;

public class SaveServerEvent extends SelectedServerClick<SaveServerEvent>
{

	/**
	 * The receiver gets the mapped server form, not selectedServer itself.
	 */
	@Inject
	@Named("CreateServer")
	private VertxEventPublisher<UWEServerMessage> createServer;

	public SaveServerEvent()
	{
	}

	public SaveServerEvent(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response)
						.chain(() -> {
							UWEServerMessage ws = UweAssistApplication.getWebSocketMessage(call);

							selectedServer.setFirstStation(selectedServer.getFirstStation());
							selectedServer.setLastStation(selectedServer.getLastStation());

							// TypeMappings.INSTANCE converts the selected server into the form the
							// receiver expects.
							ws.getData()
										 .put("server", TypeMappings.INSTANCE.toServer(selectedServer));
							createServer.publish(ws);

							return Uni.createFrom().voidItem();
						});
	}
}
