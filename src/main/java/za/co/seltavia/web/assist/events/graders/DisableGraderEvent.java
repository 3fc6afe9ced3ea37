/*
 * Disables each selected grader through farm updates. After the inherited click handling
 * completes, the selection is added to the call's websocket message. Then one
 * FarmIdentifiableAction per grader is built from that message, tagged as a grader update, given
 * that grader's number, enabled set to "false" and a forced update flag, and published on the
 * "FarmUpdate" publisher.
 */
package za.co.seltavia.web.assist.events.graders;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import java.util.Arrays;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.SelectedGradersClick;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.FarmAction;
import za.co.uweassist.constants.actions.FarmIdentifiableAction;
import za.co.uweassist.constants.actions.UWEServerMessage;

public class DisableGraderEvent extends SelectedGradersClick<DisableGraderEvent>
		implements IUWESystem
{
	/**
	 * Takes farm actions rather than plain messages, and receives one publish per selected grader.
	 */
	@Inject
	@Named("FarmUpdate")
	private VertxEventPublisher<FarmIdentifiableAction<?>> farmUpdateQueue;

	public DisableGraderEvent()
	{
	}

	public DisableGraderEvent(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call,
	                         AjaxResponse<?> response)
	{
		return super.onClick(call, response)
		            .chain(() -> {
			            // One message per click is the source for every action below, and the
			            // selection is added to it before any action is built.
			            UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);
			            message.getData()
			                   .put("selectedGraders", selectedGraders);

			            // Runs over the inherited selection in order; an empty selection publishes
			            // nothing.
			            Arrays.stream(selectedGraders)
			                  .toList()
			                  .forEach(grader -> {
				                  FarmIdentifiableAction<?> fia = new FarmIdentifiableAction<>(
						                  message);

				                  fia.setFarmAction(FarmAction.UpdateGraderAction);
				                  UWEServerMessage serverMessage = fia.getServerMessage();
				                  serverMessage.getData()
				                               .put("graderNumber", grader.getGraderNumber());
				                  // The flags are strings, not booleans: "false" here and "true"
				                  // in the enable event.
				                  serverMessage.getData()
				                               .put("enabled", "false");
				                  serverMessage.getData()
				                               .put("forceEnableUpdate", "true");
				                  farmUpdateQueue.publish(fia);
			                  });

			            return Uni.createFrom()
			                      .voidItem();
		            });
	}
}
