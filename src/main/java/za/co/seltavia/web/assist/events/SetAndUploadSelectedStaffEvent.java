/*
 * Forwards the staff chosen on screen to the server side. onClick first lets the
 * SelectedStaffClick parent finish its own handling. It then builds the websocket message for the
 * call, adds the inherited selectedStaff array as a list when it has entries, and publishes the
 * message through the SetAllMissingStaff publisher.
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

public class SetAndUploadSelectedStaffEvent extends SelectedStaffClick<SetAndUploadSelectedStaffEvent>
{
	/**
	 * Guice resolves this publisher through the SetAllMissingStaff name, so the binding must exist
	 * under exactly that string.
	 */
	@Inject
	@Named("SetAllMissingStaff")
	private VertxEventPublisher<UWEServerMessage> setAllMissingStaffPublisher;

	
	public SetAndUploadSelectedStaffEvent()
	{

	}

	public SetAndUploadSelectedStaffEvent(IComponentHierarchyBase<?, ?> base)
	{
		super(base);
	}

    @Override
    public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response) {
        // The chained step runs only after the parent's Uni emits an item, and selectedStaff is
        // read only at that point; if the parent fails, nothing is published.
        return super.onClick(call, response)
                .chain(() -> {
                    var message = UweAssistApplication.getWebSocketMessage(call);
                    // A null or empty array leaves the selectedStaff key out, but the message is
                    // still published. For example, three entries give a three-element list and
                    // zero entries give no key.
                    if (selectedStaff != null && selectedStaff.length > 0) {
                        // Arrays.asList wraps the array as a fixed-size list backed by it rather
                        // than copying it.
                        List<StaffDTO> staffList = Arrays.asList(selectedStaff);
                        message.getData().put("selectedStaff", staffList);
                    }
                    setAllMissingStaffPublisher.publish(message);
                    return Uni.createFrom().voidItem();
                });
    }
}
