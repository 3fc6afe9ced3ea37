/*
 * Asks the server to check the chosen materials. After the SelectedMaterialClick parent's handling
 * completes, onClick puts the inherited selectedMaterials into the call's websocket message data
 * and publishes it through the CheckAllMaterials publisher. The payload has the same shape as
 * SetMaterialsEvent's; only the publisher differs.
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

public class VerifySelectedMaterialsEvent extends SelectedMaterialClick<VerifySelectedMaterialsEvent>
{
	@Inject
	@Named("CheckAllMaterials")
	private VertxEventPublisher<UWEServerMessage> verifyAllMaterials;

	public VerifySelectedMaterialsEvent()
	{

	}

	public VerifySelectedMaterialsEvent(IComponentHierarchyBase<?, ?> base)
	{
		super(base);
	}

    @Override
    public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response) {
        return super.onClick(call, response)
                .chain(() -> {
                    var message = UweAssistApplication.getWebSocketMessage(call);
                    // This is put with no null or empty check, so a check request is published
                    // whatever the selection currently holds.
                    message.getData().put("selectedMaterials", selectedMaterials);
                    verifyAllMaterials.publish(message);
                    return Uni.createFrom().voidItem();
                });
    }
}
