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

/**
 * Click handler that sends the selected graders to the GraderStopSimulationTask publisher.
 */
public class StopSimulationEvent
        extends SelectedGradersClick<StopSimulationEvent>
{
	@Inject
	@Named("GraderStopSimulationTask")
	private VertxEventPublisher<UWEServerMessage> graderStopSimulationTask;

	public StopSimulationEvent()
	{
	}

	public StopSimulationEvent(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}

	/**
	 * On Click
	 *
	 * @param call     The ajax caller that performed the event
	 * @param response A response used to apply result handlers, and other components
	 * @return completion of the click handling
	 */
	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{

		// The stop message is only sent after the base click succeeds; a failure there propagates
		// and skips publishing.
		return super.onClick(call, response)
		            .chain(()-> {

			            var uweMessage = UweAssistApplication.getWebSocketMessage(call);

			            // Add the selected graders to the message
			            uweMessage.getData()
			                 .put("selectedGraders", selectedGraders);

			            // Publish the task
			            graderStopSimulationTask.publish(uweMessage);
			            // Completes as soon as publish returns; no reply from the task is awaited.
			            return Uni.createFrom().voidItem();
		            });
	}
}
