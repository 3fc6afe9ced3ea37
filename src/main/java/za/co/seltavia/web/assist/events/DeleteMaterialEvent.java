/*
 * Requests deletion of the materials selected in the UI. It relies on SelectedMaterialClick for
 * the selectedMaterials field. After the parent's click handling succeeds, it adds that selection
 * to the call's websocket message and publishes it on the DeleteMaterial channel.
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
import za.co.seltavia.web.assist.events.abstractions.SelectedMaterialClick;
import za.co.uweassist.constants.actions.UWEServerMessage;

public class DeleteMaterialEvent extends SelectedMaterialClick<DeleteMaterialEvent>
{
	@Inject
	@Named("DeleteMaterial")
	private VertxEventPublisher<UWEServerMessage> deleteMaterialPublisher;

	public DeleteMaterialEvent()
	{
		super();
	}

	public DeleteMaterialEvent(IComponentHierarchyBase<?,?> component)
	{
		super(component);
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response)
				.chain(() -> {
					UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);
					// The inherited selection is added under the key selectedMaterials. An empty
					// or null selection is passed on as it stands.
					message.getData()
							.put("selectedMaterials", selectedMaterials);
					deleteMaterialPublisher.publish(message);
					return Uni.createFrom()
							.voidItem();
				});
	}
}
