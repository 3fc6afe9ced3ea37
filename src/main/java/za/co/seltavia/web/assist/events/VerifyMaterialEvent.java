/*
 * Handles a click that checks the selected materials by putting the inherited selectedMaterials
 * array into the call's message and sending it on the publisher bound as CheckAllMaterials. It
 * runs inside chain, once the superclass click handling completes, and ends with an empty Uni.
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
import za.co.seltavia.web.assist.events.abstractions.SingleMaterialClick;
import za.co.uweassist.constants.actions.UWEServerMessage;

public class VerifyMaterialEvent
		extends SingleMaterialClick<VerifyMaterialEvent>
{
	@Inject
	@Named("CheckAllMaterials")
	private VertxEventPublisher<UWEServerMessage> verifyAllMaterials;

	public VerifyMaterialEvent()
	{
	}

	public VerifyMaterialEvent(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response).chain(() -> {
			UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);
			// No null or empty check guards the array, so each click that gets here sends a
			// message.
			message.getData()
					.put("selectedMaterials", selectedMaterials);
            verifyAllMaterials.send(message);
			return Uni.createFrom()
					.voidItem();
		});
	}
}
