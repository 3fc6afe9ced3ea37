/*
 * After the parent SelectedInstructionsClick handling completes, puts the inherited
 * selectedInstructions into the websocket message data. It then publishes that message on the
 * ResetAllPackInstructionChecksum address.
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

/**
 * Resets the checksums of the selected pack instructions for this event class.
 */
public class ResetSelectedPackInstructionChecksumsEvent extends SelectedInstructionsClick<ResetSelectedPackInstructionChecksumsEvent>
{

	/**
	 * The receiver reads the instructions from the "selectedInstructions" data entry.
	 */
	@Inject
	@Named("ResetAllPackInstructionChecksum")
	private VertxEventPublisher<UWEServerMessage> resetAllPackInstructionChecksum;

	public ResetSelectedPackInstructionChecksumsEvent()
	{
		//No config
	}

	public ResetSelectedPackInstructionChecksumsEvent(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response) {
		return super.onClick(call, response)
						.chain(() -> {
							UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);
							// No null or empty check is made, so publishing happens for any
							// selection, including none.
							message.getData().put("selectedInstructions", selectedInstructions);
							resetAllPackInstructionChecksum.publish(message);
							return Uni.createFrom().voidItem();
						});
	}
}
