// Stand-in for GuicedEE's VertxEventPublisher (not served here): publish / send / request on one event-bus address,
// bodies carried as JSON by one codec.
package com.guicedee.vertx;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.eventbus.DeliveryOptions;
import io.vertx.core.eventbus.Message;
import io.vertx.core.eventbus.MessageCodec;

import java.io.IOException;
import java.io.UncheckedIOException;

public class VertxEventPublisher<T>
{
	public static final String CODEC_NAME = "guiced-json";

	private final Vertx vertx;
	private final String address;

	public VertxEventPublisher(Vertx vertx, String address)
	{
		this.vertx = vertx;
		this.address = address;
	}

	public void publish(T body)
	{
		vertx.eventBus()
		     .publish(address, body, jsonOptions());
	}

	public void send(T body)
	{
		vertx.eventBus()
		     .send(address, body, jsonOptions());
	}

	public <R> Future<R> request(T body)
	{
		return vertx.eventBus()
		            .<R>request(address, body, jsonOptions())
		            .map(Message::body);
	}

	public static DeliveryOptions jsonOptions()
	{
		return new DeliveryOptions().setCodecName(CODEC_NAME);
	}

	public static void registerCodec(Vertx vertx)
	{
		vertx.eventBus()
		     .registerCodec(new JsonCodec());
	}

	/**
	 * Delivers a JSON copy of the body (the event bus is local, so nothing goes over a wire).
	 */
	private static class JsonCodec implements MessageCodec<Object, Object>
	{
		private final ObjectMapper mapper = IJsonRepresentation.getObjectMapper();

		@Override
		public void encodeToWire(Buffer buffer, Object o)
		{
			throw new UnsupportedOperationException("local event bus only");
		}

		@Override
		public Object decodeFromWire(int pos, Buffer buffer)
		{
			throw new UnsupportedOperationException("local event bus only");
		}

		@Override
		public Object transform(Object o)
		{
			try
			{
				return o == null ? null : mapper.readValue(mapper.writeValueAsBytes(o), o.getClass());
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public String name()
		{
			return CODEC_NAME;
		}

		@Override
		public byte systemCodecID()
		{
			return -1;
		}
	}
}
