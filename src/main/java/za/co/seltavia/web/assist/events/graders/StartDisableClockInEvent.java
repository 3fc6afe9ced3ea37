/*
 * Asks for clock-in to be disabled on the selected graders. After the inherited click handling
 * completes, the selected graders are added to the call's websocket message under
 * "selectedGraders". The message is then sent once on the "GraderDisableClockInTask" publisher.
 */
package za.co.seltavia.web.assist.events.graders;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.SelectedGradersClick;
import za.co.uweassist.constants.actions.UWEServerMessage;

public class StartDisableClockInEvent extends SelectedGradersClick<StartDisableClockInEvent>
{

	@Inject
	@Named("GraderDisableClockInTask")
	private VertxEventPublisher<UWEServerMessage> graderDisableClockInTask;

	public StartDisableClockInEvent()
	{
	}

	public StartDisableClockInEvent(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call,
	                         AjaxResponse<?> response)
	{
		return super.onClick(call, response)
		            .chain(() -> {
			            // The message is taken from the call inside the chain, after the inherited
			            // step has finished.
			            UWEServerMessage uweServerMessage = UweAssistApplication.getWebSocketMessage(call);
			            uweServerMessage.getData()
			                            .put("selectedGraders", selectedGraders);
			            // A single message carries the whole selection, and an empty selection is
			            // still published.
			            graderDisableClockInTask.publish(uweServerMessage);
			            return Uni.createFrom()
			                      .voidItem();
		            });
	}
}
