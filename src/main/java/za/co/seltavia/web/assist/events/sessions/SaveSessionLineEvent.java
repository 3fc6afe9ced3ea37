/*
 * Saves the currently selected session line. After the parent SelectedLineClick handler completes,
 * a websocket message built from the ajax call gets the inherited selectedLine and its id. The
 * message then goes out through the publisher bound as SaveSessionLine.
 */
package za.co.seltavia.web.assist.events.sessions;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.SelectedLineClick;
import za.co.uweassist.constants.actions.UWEServerMessage;

public class SaveSessionLineEvent extends SelectedLineClick<SaveSessionLineEvent> {

    @Inject
    @Named("SaveSessionLine")
    private VertxEventPublisher<UWEServerMessage> saveSessionLine;

    public SaveSessionLineEvent()
    {
    }

    public SaveSessionLineEvent(IComponentHierarchyBase<?, ?> component)
    {
        super(component);
    }

    @Override
    public Uni<Void> onClick(AjaxCall<?> stringAjaxCall, AjaxResponse<?> stringAjaxResponse)
    {
        return super.onClick(stringAjaxCall, stringAjaxResponse)
                .chain(() -> {
                    UWEServerMessage callMessage = UweAssistApplication.getWebSocketMessage(stringAjaxCall);
                    // The message is sent even when no line is selected; it then carries only the
                    // data getWebSocketMessage put there.
                    if (selectedLine != null)
                    {
                        callMessage.getData().put("sessionLine", selectedLine);
                        // sessionLineId is only added for a line that has an id, so a line without
                        // one travels only as the sessionLine object.
                        if (selectedLine.getId() != null)
                        {
                            callMessage.getData().put("sessionLineId", selectedLine.getId());
                        }
                    }

                    saveSessionLine.send(callMessage);
                    return Uni.createFrom().voidItem();
                });
    }
}
