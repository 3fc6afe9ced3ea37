/*
 * Sends a waste tare value to the selected graders. In init, it binds a waste attribute on the
 * component. On click, after the inherited handling completes, the call's "waste" attribute and
 * the selection are added to the websocket message, which is published once on the
 * "GraderUpdateWasteTare" publisher.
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

public class StartGraderWasteTareEvent extends SelectedGradersClick<StartGraderWasteTareEvent>
{

	@Inject
	@Named("GraderUpdateWasteTare")
	private VertxEventPublisher<UWEServerMessage> graderUpdateWasteTare;

	public StartGraderWasteTareEvent()
	{
	}

	public StartGraderWasteTareEvent(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}

	@Override
	protected void init()
	{
		// Runs the inherited setup, then adds the binding only if a component is present.
		super.init();
		if (getComponent() != null)
		{
			// Binds the attribute "waste", the same name that onClick reads from the call and uses
			// as the data key.
			getComponent().asAttributeBase()
			              .addAttribute("[attr.waste]", "waste");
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
			                            .put("waste", call.getAttribute("waste"));
			            uweServerMessage.getData()
			                            .put("selectedGraders", selectedGraders);
			            graderUpdateWasteTare.publish(uweServerMessage);
			            return Uni.createFrom()
			                      .voidItem();
		            });
	}
}
