/*
 * Uploads the materials chosen on screen. After the SelectedMaterialClick parent's handling
 * completes, onClick puts the inherited selectedMaterials into the websocket message data and
 * publishes the message through the UploadAllMaterials publisher.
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

public class SetMaterialsEvent extends SelectedMaterialClick<SetMaterialsEvent>
{
	@Inject
	@Named("UploadAllMaterials")
	private VertxEventPublisher<UWEServerMessage> uploadAllMaterials;

	public SetMaterialsEvent()
	{

	}

	public SetMaterialsEvent(IComponentHierarchyBase<?, ?> base)
	{
		super(base);
	}

    @Override
    public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response) {
        return super.onClick(call, response)
                .chain(() -> {
                    var ws = UweAssistApplication.getWebSocketMessage(call);
                    // Unlike the staff event, this is put with no null or empty check, so the key
                    // is always present in the published data.
                    ws.getData().put("selectedMaterials", selectedMaterials);
                    uploadAllMaterials.publish(ws);
                    return Uni.createFrom().voidItem();
                });
    }
}
