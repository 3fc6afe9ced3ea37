/*
 * Parses the "monitors" attribute as a JSON list of Monitor objects and points each slideshow
 * DashboardConfig back at its owning monitor. It stores the list in the websocket message under
 * "monitors" and publishes it as an UpdateMonitorsAction on FarmUpdate. Everything happens in the
 * chained step, after the parent SelectedMonitorClick handling completes.
 */
package za.co.seltavia.web.assist.events;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;

import io.smallrye.mutiny.Uni;

import java.util.List;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.SelectedMonitorClick;
import za.co.uweassist.client.dashboards.DashboardConfig;
import za.co.uweassist.client.graders.Monitor;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.FarmAction;
import za.co.uweassist.constants.actions.FarmIdentifiableAction;
import za.co.uweassist.constants.actions.UWEServerMessage;

public class SaveAllMonitorsEvent extends SelectedMonitorClick<SaveAllMonitorsEvent> implements IUWESystem {

	/**
	 * This is the same FarmUpdate address the other farm actions use; UpdateMonitorsAction tells
	 * the receiver what to do.
	 */
	@Inject
	@Named("FarmUpdate")
	private VertxEventPublisher<FarmIdentifiableAction<?>> farmUpdateListener;

	public SaveAllMonitorsEvent() {
		// No config
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response) {
		return super.onClick(call, response)
						.chain(() -> {
							UWEServerMessage webSocketMessage = UweAssistApplication.getWebSocketMessage(call);
							try {

								String monitorsString = call.getAttribute("monitors");
								// Jackson needs the TypeReference to keep the element type, so the
								// list holds Monitor instances rather than maps.
								List<Monitor> monitors = IJsonRepresentation.getObjectMapper()
																										.readerFor(new TypeReference<List<Monitor>>() {})
																										.readValue(monitorsString);
								for (Monitor monitor : monitors) {
									// Sets each slideshow entry's monitor to the Monitor that
									// contains it; a null slideshow makes this loop throw
									// NullPointerException.
									for (DashboardConfig dashboardConfig : monitor.getSlideshow()) {
										dashboardConfig.setMonitor(monitor);
									}
								}
								webSocketMessage.getData().put("monitors", monitors);

							} catch (JsonProcessingException e) {
								// Malformed JSON is rethrown unchecked, which ends the step before
								// any action is built or published.
								throw new RuntimeException(e);
							}

							// The action is wrapped only after the monitors are in the message
							// data, so the published action carries them.
							FarmIdentifiableAction<?> fia = new FarmIdentifiableAction<>(webSocketMessage);
							fia.setFarmAction(FarmAction.UpdateMonitorsAction);

							farmUpdateListener.publish(fia);
							return Uni.createFrom().voidItem();
						});
	}
}
