/*
 * Sends the chosen pack instructions to the server. After the SelectedInstructionsClick parent's
 * handling completes, onClick stores the inherited selectedInstructions under the
 * selectedInstructions key of the call's websocket message and publishes it through the
 * SetAllPackInstructions publisher.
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
import za.co.seltavia.web.assist.events.abstractions.SelectedInstructionsClick;
import za.co.uweassist.constants.actions.UWEServerMessage;

public class SetSelectedPackInstructionEvent extends SelectedInstructionsClick<SetSelectedPackInstructionEvent>
{
	@Inject
	@Named("SetAllPackInstructions")
	private VertxEventPublisher<UWEServerMessage> setAllPackInstructions;

	public SetSelectedPackInstructionEvent()
	{

	}

	public SetSelectedPackInstructionEvent(IComponentHierarchyBase<?, ?> base)
	{
		super(base);
	}

    @Override
    public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response) {
        // The chained step only runs once the parent's Uni has emitted, so selectedInstructions is
        // read after the parent has handled the call.
        return super.onClick(call, response)
                .chain(() -> {
                    var message = UweAssistApplication.getWebSocketMessage(call);
                    // This is stored without any null or empty check, so the request is published
                    // whatever the selection holds.
                    message.getData().put("selectedInstructions", selectedInstructions);
                    setAllPackInstructions.publish(message);
                    return Uni.createFrom().voidItem();
                });
    }
}
