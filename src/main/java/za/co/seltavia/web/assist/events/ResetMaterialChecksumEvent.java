/*
 * Handles a click that requests a checksum reset for the selected materials. It puts the inherited
 * selectedMaterials array into the call's message under selectedMaterials and sends it on the
 * publisher bound as ResetAllMaterialChecksum. The work runs inside chain, after the superclass
 * click handling completes.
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

public class ResetMaterialChecksumEvent
		extends SingleMaterialClick<ResetMaterialChecksumEvent>
{
	@Inject
	@Named("ResetAllMaterialChecksum")
	private VertxEventPublisher<UWEServerMessage> resetAllMaterialChecksum;

	public ResetMaterialChecksumEvent()
	{
	}

	public ResetMaterialChecksumEvent(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}


	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response).chain(() -> {
			UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);
			// No null or empty check is made here, so every click that reaches this point sends
			// one message.
			message.getData()
					.put("selectedMaterials", selectedMaterials);
            resetAllMaterialChecksum.send(message);
			return (Uni.createFrom()
					.voidItem());
		});
	}
}
