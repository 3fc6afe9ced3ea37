/*
 * Lets a click stop all serial-port work: once the inherited click handling completes, it logs the
 * request and asks the shared MultiTimedComPortSender instance to cancel everything it holds,
 * tagging the cancellation with a reason text.
 */
package za.co.seltavia.web.assist.events;

import com.guicedee.activitymaster.cerialmaster.client.MultiTimedComPortSender;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import lombok.extern.log4j.Log4j2;

import za.co.seltavia.web.assist.events.abstractions.DefaultClick;

/**
 * Handles cancelling all queued and running tasks in MultiTimedComPortSender.
 */
@Log4j2
public class CancelTasksEvent extends DefaultClick<CancelTasksEvent>
{
	public CancelTasksEvent()
	{
		super();
	}

	public CancelTasksEvent(IComponentHierarchyBase<?,?> component)
	{
		super(component);
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response)
				.chain(() -> {
					log.info("User stopped tasks");
					// This runs only if the parent Uni emitted an item. A failure there skips the
					// cancel entirely.
					MultiTimedComPortSender.getInstance().cancelAll("User Stopped");
					return Uni.createFrom()
							.voidItem();
				});
	}
}
