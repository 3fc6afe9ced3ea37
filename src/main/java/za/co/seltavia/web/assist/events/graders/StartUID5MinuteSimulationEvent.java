/*
 * Handles a click by first running the inherited SelectedGradersClick handling, then putting the
 * inherited selectedGraders under the key "selectedGraders" in the call's web socket message. It
 * then publishes that message to the publisher bound as "GraderStartUID5MinuteSimulationTask".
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

public class StartUID5MinuteSimulationEvent
        extends SelectedGradersClick<StartUID5MinuteSimulationEvent>
{
	@Inject
	@Named("GraderStartUID5MinuteSimulationTask")
	private VertxEventPublisher<UWEServerMessage> graderStartUID5MinuteSimulationTask;

	public StartUID5MinuteSimulationEvent()
	{
	}

	public StartUID5MinuteSimulationEvent(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		// 1. Call the super method first
		return super.onClick(call, response)
		            .chain(()-> {

			            var uweMessage = UweAssistApplication.getWebSocketMessage(call);

			            // 2. Add the selected graders to the message
			            uweMessage.getData().put("selectedGraders", selectedGraders);

			            // 3. Publish the task
			            graderStartUID5MinuteSimulationTask.publish(uweMessage);
			            return Uni.createFrom().voidItem();
		            });
	}
}
