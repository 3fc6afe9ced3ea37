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
import lombok.Getter;

import java.io.IOException;
import java.io.UncheckedIOException;

public class VertxEventPublisher<T>
{
	public static final String CODEC_NAME = "guiced-json";

	private final Vertx vertx;
	@Getter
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
	 * Writes a body as its class name and JSON; a local delivery gets a JSON copy of the object.
	 */
	private static class JsonCodec implements MessageCodec<Object, Object>
	{
		private final ObjectMapper mapper = IJsonRepresentation.getObjectMapper();

		@Override
		public void encodeToWire(Buffer buffer, Object o)
		{
			Buffer name = Buffer.buffer(o == null ? "" : o.getClass()
			                                             .getName());
			Buffer json = Buffer.buffer(write(o));
			buffer.appendInt(name.length())
			      .appendBuffer(name)
			      .appendInt(json.length())
			      .appendBuffer(json);
		}

		@Override
		public Object decodeFromWire(int pos, Buffer buffer)
		{
			int nameLength = buffer.getInt(pos);
			String name = buffer.getString(pos + 4, pos + 4 + nameLength);
			int jsonStart = pos + 8 + nameLength;
			byte[] json = buffer.getBytes(jsonStart, jsonStart + buffer.getInt(pos + 4 + nameLength));
			try
			{
				Class<?> type = name.isEmpty() ? Object.class : Class.forName(name);
				return mapper.readValue(json, type);
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
			catch (ClassNotFoundException e)
			{
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Object transform(Object o)
		{
			try
			{
				return o == null ? null : mapper.readValue(write(o), o.getClass());
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}

		private byte[] write(Object o)
		{
			try
			{
				return mapper.writeValueAsBytes(o);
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
