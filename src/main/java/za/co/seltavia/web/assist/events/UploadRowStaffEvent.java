/*
 * Handles a click that uploads the selected staff rows, sending one message on the publisher bound
 * as SetAllMissingStaff after the superclass click handling completes. The message is sent on
 * every click, with or without a staff selection.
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
import za.co.seltavia.web.assist.events.abstractions.RowStaffClick;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.web.dto.StaffDTO;

public class UploadRowStaffEvent
		extends RowStaffClick<UploadRowStaffEvent>
{
	@Inject
	@Named("SetAllMissingStaff")
	private VertxEventPublisher<UWEServerMessage> setAllMissingStaffPublisher;

	public UploadRowStaffEvent()
	{
	}

	public UploadRowStaffEvent(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}


	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response).chain(() -> {
			UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);
			if (selectedStaff != null && selectedStaff.length > 0)
			{
				// The array is wrapped as a List under selectedStaff only when it has at least one
				// entry; with none, the key is left out rather than holding an empty list.
				List<StaffDTO> staffList = Arrays.asList(selectedStaff);
				message.getData()
						.put("selectedStaff", staffList);
			}
            setAllMissingStaffPublisher.send(message);
			return Uni.createFrom()
					.voidItem();
		});
	}
}
