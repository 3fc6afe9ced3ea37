/*
 * Sends a display setting to the selected graders. In init, it binds the component's display
 * attribute. On click, once the inherited handling completes, the call's "display" attribute and
 * the selection are put into the websocket message, which is published once on the
 * "GraderUpdateDisplay" publisher.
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

public class StartGraderDisplayEvent extends SelectedGradersClick<StartGraderDisplayEvent>
{

	@Inject
	@Named("GraderUpdateDisplay")
	private VertxEventPublisher<UWEServerMessage> graderUpdateDisplay;

	public StartGraderDisplayEvent()
	{
	}

	public StartGraderDisplayEvent(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}

	@Override
	protected void init()
	{
		// The inherited setup runs first, and the binding is skipped when there is no component.
		super.init();
		if (getComponent() != null)
		{
			// Binds the attribute named display, which onClick reads back from the call under that
			// same name.
			getComponent().asAttributeBase()
			              .addAttribute("[attr.display]", "display");
		}
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call,
	                         AjaxResponse<?> response)
	{
		return super.onClick(call, response)
		            .chain(() -> {
			            UWEServerMessage uweServerMessage = UweAssistApplication.getWebSocketMessage(call);
			            // The value is stored under the same "display" key it was read from.
			            uweServerMessage.getData()
			                            .put("display", call.getAttribute("display"));
			            uweServerMessage.getData()
			                            .put("selectedGraders", selectedGraders);

			            graderUpdateDisplay.publish(uweServerMessage);
			            return Uni.createFrom()
			                      .voidItem();
		            });
	}

}
