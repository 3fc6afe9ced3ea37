/*
 * Sends a style setting to the selected graders. In init, it binds a style attribute on the
 * component. On click, once the inherited handling completes, the call's "style" attribute and the
 * selection go into the websocket message, which is published once on the "GraderUpdateStyle"
 * publisher.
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

public class StartGraderStyleEvent extends SelectedGradersClick<StartGraderStyleEvent>
{

	@Inject
	@Named("GraderUpdateStyle")
	private VertxEventPublisher<UWEServerMessage> graderUpdateStyle;

	public StartGraderStyleEvent()
	{
	}

	public StartGraderStyleEvent(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}

	@Override
	protected void init()
	{
		// The superclass initialises first, and the binding is added only when a component is
		// attached.
		super.init();
		if (getComponent() != null)
		{
			// The attribute name bound here is the one onClick reads from the call.
			getComponent().asAttributeBase()
			              .addAttribute("[attr.style]", "style");
		}
	}


	@Override
	public Uni<Void> onClick(AjaxCall<?> call,
	                         AjaxResponse<?> response)
	{
		return super.onClick(call, response)
		            .chain(() -> {
			            UWEServerMessage uweServerMessage = UweAssistApplication.getWebSocketMessage(call);
			            uweServerMessage.getData()
			                            .put("style", call.getAttribute("style"));
			            uweServerMessage.getData()
			                            .put("selectedGraders", selectedGraders);
			            // One message serves all graders, and it is published even when the
			            // selection is empty.
			            graderUpdateStyle.publish(uweServerMessage);
			            return Uni.createFrom()
			                      .voidItem();
		            });
	}
}
