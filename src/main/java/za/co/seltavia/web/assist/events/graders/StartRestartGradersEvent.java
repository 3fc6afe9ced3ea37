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
 * Click handler that forwards the current grader selection to the GraderResetTask publisher as a
 * web socket message.
 */
public class StartRestartGradersEvent
        extends SelectedGradersClick<StartRestartGradersEvent>
{
	/**
	 * Publisher for the grader reset task
	 */
	@Inject
	@Named("GraderResetTask")
	private VertxEventPublisher<UWEServerMessage> graderResetTask;

	/**
	 * Constructor StartRestartGradersEvent
	 */
	public StartRestartGradersEvent()
	{
	}

	/**
	 * Constructor StartRestartGradersEvent
	 *
	 * @param component the component to bind the event to
	 */
	public StartRestartGradersEvent(IComponentHierarchyBase<?, ?> component)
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

		// The message is built and published only after the base click completes; if that Uni
		// fails, chain is skipped and nothing is sent.
		return super.onClick(call, response)
		            .chain(()-> {

			            var uweMessage = UweAssistApplication.getWebSocketMessage(call);

			            // Receivers read the selection under the key "selectedGraders".
			            uweMessage.getData()
			                  .put("selectedGraders", selectedGraders);
			            graderResetTask.publish(uweMessage);
			            return Uni.createFrom().voidItem();
		            });

	}
}
