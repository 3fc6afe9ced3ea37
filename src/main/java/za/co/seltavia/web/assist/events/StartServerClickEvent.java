/*
 * Starts the selected server. After the SelectedServerClick parent's handling completes, onClick
 * maps the inherited selectedServer through TypeMappings.INSTANCE.toServer and publishes the
 * resulting Server object through the StartServer publisher.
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

public class StartServerClickEvent extends SelectedServerClick<StartServerClickEvent>
{
	/**
	 * This publisher is typed on Server rather than UWEServerMessage, so the receiver gets the
	 * mapped server alone, without the message envelope the other events send.
	 */
	@Inject
	@Named("StartServer")
	private VertxEventPublisher<Server> startServerPublisher;

	public StartServerClickEvent()
	{

	}

	public StartServerClickEvent(IComponentHierarchyBase<?, ?> base)
	{
		super(base);
	}

	
    @Override
    public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response) {
        // The mapping reads selectedServer only after the parent's Uni emits, and a parent failure
        // skips publishing.
        return super.onClick(call, response)
                .chain(() -> {
                    UweAssistApplication.getWebSocketMessage(call);
                    var server = TypeMappings.INSTANCE.toServer(selectedServer);
                    startServerPublisher.publish(server);
                    return Uni.createFrom().voidItem();
                });
    }
}
