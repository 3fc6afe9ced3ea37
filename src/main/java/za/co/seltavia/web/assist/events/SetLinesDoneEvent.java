/*
 * Turns a click into a done-lines request carried on the call's websocket message. onClick waits
 * for the DefaultClick parent's handling, then sets the doneLines flag in the message data and
 * publishes it through the SessionDoneLinesPackingShedAction publisher.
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
 * Publishes the user's request to mark all lines as done.
 */
public class SetLinesDoneEvent extends DefaultClick<SetLinesDoneEvent> implements IUWESystem
{
	@Inject
	@Named("SessionDoneLinesPackingShedAction")
	private VertxEventPublisher<UWEServerMessage> sessionDoneLinesPublisher;

	public SetLinesDoneEvent()
	{
	}

	public SetLinesDoneEvent(IComponentHierarchyBase<?, ?> base)
	{
		super(base);
	}

    @Override
    public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response) {
        // Publishing happens only when the parent's Uni emits an item; a failure in the parent
        // skips the whole chained step.
        return super.onClick(call, response)
                .chain(() -> {
                    var serverMessage = UweAssistApplication.getWebSocketMessage(call);
                    // The flag is always true here, so this event can only request marking the
                    // lines done, never undoing it.
                    serverMessage.getData().put("doneLines", true);
                    sessionDoneLinesPublisher.publish(serverMessage);
                    return Uni.createFrom().voidItem();
                });
    }
}
