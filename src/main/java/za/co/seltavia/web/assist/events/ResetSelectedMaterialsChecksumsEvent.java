/*
 * After the parent SelectedMaterialClick handling completes, puts the inherited selectedMaterials
 * into the websocket message data under "selectedMaterials". It then publishes that message on the
 * ResetAllMaterialChecksum address.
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

public class ResetSelectedMaterialsChecksumsEvent extends SelectedMaterialClick<ResetSelectedMaterialsChecksumsEvent>
{

	/**
	 * Receives the whole session message, with the material selection added to its data.
	 */
	@Inject
	@Named("ResetAllMaterialChecksum")
	private VertxEventPublisher<UWEServerMessage> resetAllMaterialChecksum;

	public ResetSelectedMaterialsChecksumsEvent()
	{
		//No config
	}

	public ResetSelectedMaterialsChecksumsEvent(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response)
						.chain(() -> {
							UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);

							// Unlike the staff reset events, nothing checks the selection here, so
							// the message is published even when selectedMaterials is null or
							// empty.
							message.getData()
										 .put("selectedMaterials", selectedMaterials);
							resetAllMaterialChecksum.publish(message);
							return Uni.createFrom().voidItem()
									;
						})
				;
	}

}
