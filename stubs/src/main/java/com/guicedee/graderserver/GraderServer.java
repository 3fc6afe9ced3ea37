// Stand-in for the grader server (a separate program that commands the grader machines, not part of this project):
// consumes the addresses the project sends to that no project class consumes, logs each message and acknowledges it.
package com.guicedee.graderserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.Message;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.util.Set;

public class GraderServer
{
	private static final Logger log = LogManager.getLogger(GraderServer.class);

	public void start(Vertx vertx, Set<String> addresses)
	{
		for (String address : addresses)
		{
			vertx.eventBus()
			     .consumer(address, message -> receive(address, message));
		}
		log.info("Grader server stand-in consuming {} addresses: {}", addresses.size(), addresses);
	}

	private void receive(String address, Message<Object> message)
	{
		String body;
		try
		{
			body = IJsonRepresentation.getObjectMapper()
			                          .writeValueAsString(message.body());
		}
		catch (JsonProcessingException e)
		{
			body = String.valueOf(message.body());
		}
		log.info("Grader server received on {}: {}", address, body);
		if (message.replyAddress() != null)
		{
			message.reply("success");
		}
	}
}
