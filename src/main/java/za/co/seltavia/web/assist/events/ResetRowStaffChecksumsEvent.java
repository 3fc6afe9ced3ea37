/*
 * Handles a click that resets checksums for one staff row, sending a single message with staffId
 * when an id can be found. The selection is read inside chain, after the superclass click handling
 * completes.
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
import za.co.seltavia.web.assist.events.abstractions.RowStaffClick;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.web.dto.StaffDTO;

public class ResetRowStaffChecksumsEvent
		extends RowStaffClick<ResetRowStaffChecksumsEvent>
{
	@Inject
	@Named("ResetStaffChecksums")
	private VertxEventPublisher<UWEServerMessage> resetStaffChecksumsPublisher;

	public ResetRowStaffChecksumsEvent()
	{
	}

	public ResetRowStaffChecksumsEvent(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}


	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response).chain(() -> {
			UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);
			// Only a selection of exactly one staff member goes on; none, or two or more, end the
			// click quietly without sending anything.
			if (selectedStaff == null || selectedStaff.length != 1)
			{
				return Uni.createFrom()
						.voidItem();
			}
			StaffDTO staff = selectedStaff[0];
			Object staffId = staff.getId();
			// When getId is null, the id falls back to getStaffId turned into a string: for
			// example, id null and staffId 42 gives "42". With neither, nothing is sent.
			if (staffId == null && staff.getStaffId() != null)
			{
				staffId = String.valueOf(staff.getStaffId());
			}
			if (staffId != null)
			{
				message.getData()
						.put("staffId", staffId.toString());
				resetStaffChecksumsPublisher.send(message);
			}
			return Uni.createFrom()
					.voidItem();
		});
	}
}
