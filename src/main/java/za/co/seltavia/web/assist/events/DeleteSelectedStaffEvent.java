/*
 * Deletes the staff members selected in the UI. After SelectedStaffClick's handling, it wraps the
 * inherited selectedStaff array as a list and sends it in one websocket message on the DeleteStaff
 * channel. It uses call rather than chain, so the Uni waits for this inner step and then passes on
 * the parent's item.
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

import lombok.extern.log4j.Log4j2;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.SelectedStaffClick;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.web.dto.StaffDTO;

@Log4j2
public class DeleteSelectedStaffEvent extends SelectedStaffClick<DeleteSelectedStaffEvent>
{
	@Inject
	@Named("DeleteStaff")
	private VertxEventPublisher<UWEServerMessage> deleteStaffPublisher;

	public DeleteSelectedStaffEvent()
	{
		super();
	}

	public DeleteSelectedStaffEvent(IComponentHierarchyBase<?,?> component)
	{
		super(component);
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response)
				.call(() -> {
					try
					{
						// Nothing is published for a null or empty selection.
						if (selectedStaff != null && selectedStaff.length > 0)
						{
							UWEServerMessage msg = UweAssistApplication.getWebSocketMessage(call);
							// Arrays.asList gives a fixed-size list view of the array, not a copy.
							List<StaffDTO> staffList = Arrays.asList(selectedStaff);
							msg.getData()
									.put("selectedStaff", staffList);
							deleteStaffPublisher.publish(msg);
						}
					}
					catch (Exception e)
					{
						log.error("Failed to publish DeleteSelectedStaff (array) message", e);
						// The error is logged first, then rethrown, which turns it into a failure
						// of the returned Uni.
						throw new RuntimeException(e);
					}
					return Uni.createFrom()
							.voidItem();
				});
	}
}
