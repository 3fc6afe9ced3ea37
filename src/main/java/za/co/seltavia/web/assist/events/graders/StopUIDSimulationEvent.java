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
 * Click handler that sends the selected graders to the GraderStopUIDSimulationTask publisher.
 */
public class StopUIDSimulationEvent
        extends SelectedGradersClick<StopUIDSimulationEvent>
{
	@Inject
	@Named("GraderStopUIDSimulationTask")
	private VertxEventPublisher<UWEServerMessage> graderStopUIDSimulationTask;

	public StopUIDSimulationEvent()
	{
	}

	public StopUIDSimulationEvent(IComponentHierarchyBase<?, ?> component)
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

		// Publishing is chained after the base click, so a failed base Uni sends nothing.
		return super.onClick(call, response)
		            .chain(()-> {

			            var uweMessage = UweAssistApplication.getWebSocketMessage(call);

			            // Receivers read the selection under "selectedGraders".
			            uweMessage.getData()
			                 .put("selectedGraders", selectedGraders);

			            // The returned Uni completes without waiting for the task.
			            graderStopUIDSimulationTask.publish(uweMessage);
			            return Uni.createFrom().voidItem();
		            });

	}
}
