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
 * Click handler that sends the selected graders to the GraderStartUID15MinuteSimulationTask
 * publisher.
 */
public class StartUID15MinuteSimulationEvent
        extends SelectedGradersClick<StartUID15MinuteSimulationEvent>
{
	@Inject
	@Named("GraderStartUID15MinuteSimulationTask")
	private VertxEventPublisher<UWEServerMessage> graderStartUID15MinuteSimulationTask;

	public StartUID15MinuteSimulationEvent()
	{
	}

	public StartUID15MinuteSimulationEvent(IComponentHierarchyBase<?, ?> component)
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
		// 1. Call the super method first
		return super.onClick(call, response)
		            .chain(()-> {

			            // The message comes from this call, so it carries this click's context; a
			            // failed base click never reaches this point.
			            var uweMessage = UweAssistApplication.getWebSocketMessage(call);

			            // 2. Add the selected graders to the message
			            uweMessage.getData().put("selectedGraders", selectedGraders);

			            // 3. Publish the task
			            graderStartUID15MinuteSimulationTask.publish(uweMessage);
			            // Completes once publish returns; the Uni does not wait for any reply from
			            // the task.
			            return Uni.createFrom().voidItem();
		            });

	}
}
