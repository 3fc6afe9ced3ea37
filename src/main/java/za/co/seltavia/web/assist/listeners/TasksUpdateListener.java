package za.co.seltavia.web.assist.listeners;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.activitymaster.cerialmaster.client.ManagerSnapshot;
import com.guicedee.activitymaster.cerialmaster.client.MultiTimedComPortSender;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.guicedee.vertx.VertxEventDefinition;
import com.guicedee.vertx.VertxEventPublisher;

import io.smallrye.mutiny.Uni;
import io.vertx.core.eventbus.Message;

import java.util.HashMap;

import lombok.Generated;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import za.co.uweassist.constants.actions.UWEServerMessage;

public class TasksUpdateListener
{
	@Generated
	private static final Logger log = LogManager.getLogger(TasksUpdateListener.class);

	@Inject
	@Named("DataToWebClient")
	private VertxEventPublisher<UWEServerMessage> dataToWebClientPublisher;

	@VertxEventDefinition("all-tasks")
	public Uni<Void> handleTaskUpdates(Message<UWEServerMessage> message)
	{
		return consume(message.body()).onItem().invoke(() -> message.reply("success")).onFailure()
		                              .invoke(err -> message.fail(500, "TaskUpdates - " + err.getMessage()));
	}

	public Uni<Void> consume(UWEServerMessage message)
	{
		return Uni.createFrom().voidItem().invoke(() -> {
			Object taskOutput = null;
			try
			{
				taskOutput = IJsonRepresentation.getObjectMapper().readerFor(ManagerSnapshot.class).readValue(message.getData().get("data").toString());
			}
			catch (Exception e)
			{
				log.error("Unable to parse task output.", e);
			}

			if (taskOutput == null)
			{
				taskOutput = MultiTimedComPortSender.getInstance()
				                                    .snapshot();
			}

			message.setSuccess(true);
			message.setData(new HashMap<>());
			message.getData()
			       .put("socketId", message.getSocketId());
			message.getData()
			       .put("listener-name", "all-tasks");
			message.getData()
			       .put("data", taskOutput);
			message.setSendToGroup(true);
			message.setGroupName("all-tasks");
			dataToWebClientPublisher.publish(message);
		});
	}
}
