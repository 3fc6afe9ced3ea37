/*
 * Requests recompression of the selected materials. After the inherited SelectedMaterialClick
 * handling succeeds, it puts the selectedMaterials array into the websocket message data and
 * publishes it on the RecompressMaterial channel. It follows the same steps as DeleteMaterialEvent
 * but uses a different publisher.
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

public class RecompressMaterialEvent extends SelectedMaterialClick<RecompressMaterialEvent>
{

	@Inject
	@Named("RecompressMaterial")
	private VertxEventPublisher<UWEServerMessage> recompressMaterialPublisher;

	public RecompressMaterialEvent()
	{
		super();
	}

	public RecompressMaterialEvent(IComponentHierarchyBase<?,?> component)
	{
		super(component);
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response)
				.chain(() -> {
					UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);
					// The whole selection goes in one message, unlike
					// DeleteSelectedMaterialImagesEvent, which sends one message per material.
					message.getData()
							.put("selectedMaterials", selectedMaterials);
					recompressMaterialPublisher.publish(message);
					return Uni.createFrom()
							.voidItem();
				});
	}
}
