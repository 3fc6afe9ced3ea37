/*
 * Stops the selected server. After the SelectedServerClick parent's handling completes, onClick
 * builds the call's websocket message and puts the inherited selectedServer, mapped to a Server,
 * under the server key. It then publishes the selectedServer DTO itself through the StopServer
 * publisher.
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
import za.co.uweassist.client.graders.Server;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.web.dto.ServerDTO;

public class StopServerClickEvent extends SelectedServerClick<StopServerClickEvent>
{
	/**
	 * This publisher is typed on ServerDTO, so what is sent is the selected DTO as the parent
	 * holds it, unlike StartServerClickEvent, which sends the mapped Server.
	 */
	@Inject
	@Named("StopServer")
	private VertxEventPublisher<ServerDTO> stopServerPublisher;

	public StopServerClickEvent()
	{

	}

	public StopServerClickEvent(IComponentHierarchyBase<?, ?> base)
	{
		super(base);
	}

	@Override
    public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response) {
        // selectedServer is read only after the parent's Uni emits an item; if the parent fails,
        // nothing is mapped or published.
        return super.onClick(call, response)
                .chain(() -> {
                    UWEServerMessage ws = UweAssistApplication.getWebSocketMessage(call);
                    Server server = TypeMappings.INSTANCE.toServer(selectedServer);
                    ws.getData().put("server", server);
                    stopServerPublisher.publish(selectedServer);
                    return Uni.createFrom().voidItem();
                });
    }
}
