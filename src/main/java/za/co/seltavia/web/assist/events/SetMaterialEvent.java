/*
 * Handles a click that uploads the selected materials by putting the inherited selectedMaterials
 * array into the call's message and sending it on the publisher bound as UploadAllMaterials. It
 * runs inside chain, after the superclass click handling completes, and finishes with an empty
 * Uni.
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

public class SetMaterialEvent
		extends SingleMaterialClick<SetMaterialEvent>
{
	@Inject
	@Named("UploadAllMaterials")
	private VertxEventPublisher<UWEServerMessage> uploadAllMaterials;

	public SetMaterialEvent()
	{
	}

	public SetMaterialEvent(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response).chain(() -> {
			UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);
			// The array goes in unchecked, so a message is sent even when nothing is selected.
			message.getData()
					.put("selectedMaterials", selectedMaterials);
            uploadAllMaterials.send(message);
			return Uni.createFrom()
					.voidItem();
		});
	}
}
