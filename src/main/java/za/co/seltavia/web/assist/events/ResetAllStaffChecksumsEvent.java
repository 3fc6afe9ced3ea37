/*
 * Takes the staff members held in the inherited selectedStaff array, puts them into the session's
 * websocket message under "staffList", and publishes that message on the ResetAllStaffChecksums
 * address. The step runs only after the parent SelectedStaffClick handling's Uni completes. When
 * no staff are selected, nothing is sent.
 */
package za.co.seltavia.web.assist.events;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import java.util.Arrays;
import java.util.List;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.SelectedStaffClick;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.web.dto.StaffDTO;

/**
 * Resets checksum status for multiple selected staff members
 */
public class ResetAllStaffChecksumsEvent extends SelectedStaffClick<ResetAllStaffChecksumsEvent>
{
    /**
     * Publishes the whole message, so the receiver gets every other entry getWebSocketMessage
     * placed in its data as well.
     */
    @Inject
    @Named("ResetAllStaffChecksums")
    private VertxEventPublisher<UWEServerMessage> resetAllStaffChecksumsPublisher;

    public ResetAllStaffChecksumsEvent()
    {
        //No config
    }

    /**
     * Binds the event to the given component through the parent constructor.
     */
    public ResetAllStaffChecksumsEvent(IComponentHierarchyBase<?, ?> component)
    {
        super(component);
    }

    @Override
    public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
    {
        return super.onClick(call, response)
                .chain(() ->
                {
                    UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);
                    
                    // A null or empty selection publishes nothing, so an empty list is never sent.
                    if (selectedStaff != null && selectedStaff.length > 0)
                    {
                        // Convert array to List
                        List<StaffDTO> staffList = Arrays.asList(selectedStaff);
                        message.getData().put("staffList", staffList);
                        resetAllStaffChecksumsPublisher.publish(message);
                    }
                    return Uni.createFrom().voidItem();
                });
    }
}
