/*
 * Sends standard weights to the selected graders. In init, it binds a weight attribute to the
 * standardWeights value through the json pipe. On click, once the inherited handling completes,
 * the call's "weight" attribute and the selection go into the websocket message, which is
 * published once on the "GraderUpdateWeights" publisher.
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

public class StartGraderWeightsEvent extends SelectedGradersClick<StartGraderWeightsEvent>
{

	@Inject
	@Named("GraderUpdateWeights")
	private VertxEventPublisher<UWEServerMessage> graderUpdateWeights;

	public StartGraderWeightsEvent()
	{
	}

	public StartGraderWeightsEvent(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}

	@Override
	protected void init()
	{
		super.init();
		if (getComponent() != null)
		{
			// The bound name is weight but the value comes from standardWeights, so onClick reads
			// "weight" and stores it under "standardWeights".
			getComponent().asAttributeBase()
			              .addAttribute("[attr.weight]", "standardWeights | json");
		}
	}


	@Override
	public Uni<Void> onClick(AjaxCall<?> call,
	                         AjaxResponse<?> response)
	{
		return super.onClick(call, response)
		            .chain(() -> {
			            UWEServerMessage uweServerMessage = UweAssistApplication.getWebSocketMessage(call);
			            // Unlike the other grader events, the name read here and the data key
			            // differ, so both must be renamed together.
			            uweServerMessage.getData()
			                            .put("standardWeights", call.getAttribute("weight"));
			            uweServerMessage.getData()
			                            .put("selectedGraders", selectedGraders);

			            graderUpdateWeights.publish(uweServerMessage);
			            return Uni.createFrom()
			                      .voidItem();
		            });
	}
}
