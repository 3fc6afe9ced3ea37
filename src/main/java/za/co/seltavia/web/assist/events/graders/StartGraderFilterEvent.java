/*
 * Sends a filter setting to the selected graders. In init, it binds a filter attribute on the
 * component. On each click, after the inherited handling completes, it copies the call's "filter"
 * attribute and the selection into the websocket message and publishes it once on the
 * "GraderUpdateFilter" publisher.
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

public class StartGraderFilterEvent extends SelectedGradersClick<StartGraderFilterEvent>
{

	@Inject
	@Named("GraderUpdateFilter")
	private VertxEventPublisher<UWEServerMessage> graderUpdateFilter;

	public StartGraderFilterEvent()
	{
	}

	public StartGraderFilterEvent(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}

	@Override
	protected void init()
	{
		// The inherited setup runs first; with no component, the filter binding is simply skipped.
		super.init();
		if (getComponent() != null)
		{
			// Renaming this bound attribute means also renaming the attribute that onClick reads
			// from the call.
			getComponent().asAttributeBase()
			              .addAttribute("[attr.filter]", "filter");
		}
	}


	@Override
	public Uni<Void> onClick(AjaxCall<?> call,
	                         AjaxResponse<?> response)
	{
		return super.onClick(call, response)
		            .chain(() -> {
			            UWEServerMessage uweServerMessage = UweAssistApplication.getWebSocketMessage(call);
			            // The filter value is passed on as read, with no check for a missing
			            // value.
			            uweServerMessage.getData()
			                            .put("filter", call.getAttribute("filter"));
			            uweServerMessage.getData()
			                            .put("selectedGraders", selectedGraders);
			            graderUpdateFilter.publish(uweServerMessage);
			            return Uni.createFrom()
			                      .voidItem();
		            });
	}
}
