/*
 * Resets checksums for exactly one selected staff member. It reads that member's id, puts it into
 * the websocket message as a string under "staffId", and publishes the message on
 * ResetStaffChecksums. The work runs after the parent SelectedStaffClick handling's Uni completes.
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
import za.co.seltavia.web.assist.events.abstractions.SelectedStaffClick;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.web.dto.StaffDTO;

public class ResetStaffChecksumsEvent extends SelectedStaffClick<ResetStaffChecksumsEvent>
{

	@Inject
	@Named("ResetStaffChecksums")
	private VertxEventPublisher<UWEServerMessage> resetStaffChecksumsPublisher;

	public ResetStaffChecksumsEvent()
	{
		//No config
	}

	public ResetStaffChecksumsEvent(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response)
						.chain(() -> {
							UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);

							// Only a selection of exactly one triggers a reset; zero or several
							// members publish nothing.
							if (selectedStaff != null && selectedStaff.length == 1)
							{
								StaffDTO staff = selectedStaff[0];
								Object staffId = staff.getId();
								// getId is preferred, and getStaffId is used only when it is null;
								// for example, a staffId of 42 becomes "42".
								if (staffId == null && staff.getStaffId() != null)
								{
									staffId = String.valueOf(staff.getStaffId());
								}
								// When both ids are null, nothing is published.
								if (staffId != null)
								{
									// The id is always sent as a string, whichever field supplied
									// it.
									message.getData().put("staffId", staffId.toString());
									resetStaffChecksumsPublisher.publish(message);
								}
							}
							return Uni.createFrom().voidItem();
						})
		;
	}
}
