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
 * Click handler that sends the selected graders to the GraderStartSimulationTask publisher.
 */
public class StartSimulationEvent
        extends SelectedGradersClick<StartSimulationEvent>
{
	/**
	 * Publisher for the grader start simulation task
	 */
	@Inject
	@Named("GraderStartSimulationTask")
	private VertxEventPublisher<UWEServerMessage> graderStartSimulationTask;

	/**
	 * Constructor StartSimulationEvent
	 */
	public StartSimulationEvent()
	{
	}

	/**
	 * Constructor StartSimulationEvent
	 *
	 * @param component the component to bind the event to
	 */
	public StartSimulationEvent(IComponentHierarchyBase<?, ?> component)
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

		// Publishing waits for the base click to finish; a failed base Uni skips the chain, so no
		// start message goes out.
		return super.onClick(call, response)
		            .chain(()-> {

			            var uweMessage = UweAssistApplication.getWebSocketMessage(call);

			            // The message is taken from this call on every click, and the selection is
			            // stored under "selectedGraders".
			            uweMessage.getData().put("selectedGraders", selectedGraders);
			            graderStartSimulationTask.publish(uweMessage);
			            return Uni.createFrom().voidItem();
		            });
	}
}
