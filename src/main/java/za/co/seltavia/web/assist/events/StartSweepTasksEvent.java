/*
 * Asks the server to start a sweep task group. onClick waits for the DefaultClick parent's
 * handling, then publishes the call's websocket message unchanged through the
 * RequestGSTStartTaskGroup publisher.
 */
package za.co.seltavia.web.assist.events;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;

import io.smallrye.mutiny.Uni;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.DefaultClick;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.UWEServerMessage;

public class StartSweepTasksEvent extends DefaultClick<StartSweepTasksEvent> implements IUWESystem
{
	/**
	 * This logger records each successful publish at info level and each failed publish at error
	 * level.
	 */
	private static final Logger log = LogManager.getLogger(StartSweepTasksEvent.class);

	@Inject
	@Named("RequestGSTStartTaskGroup")
	private VertxEventPublisher<UWEServerMessage> requestGSTStartTaskGroupPublisher;

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response)
				.chain(() ->
				{
					var message = UweAssistApplication.getWebSocketMessage(call);
					// Any Throwable from publish is logged and swallowed, so a publishing failure
					// does not fail the click. The info line is written only when publish returns
					// normally.
					try
					{
						requestGSTStartTaskGroupPublisher.publish(message);
						log.info("Start Sweep clicked - published RequestGSTStartTaskGroup");
					} catch (Throwable t)
					{
						log.error("Failed to publish RequestGSTStartTaskGroup", t);
					}
					return Uni.createFrom().voidItem();
				});

	}

}
