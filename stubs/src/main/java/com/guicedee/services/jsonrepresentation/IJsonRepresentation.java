// Stand-in for GuicedEE's IJsonRepresentation (not served here): a type written and read as JSON through one shared ObjectMapper.
package com.guicedee.services.jsonrepresentation;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

public interface IJsonRepresentation<T extends IJsonRepresentation<T>>
{
	ObjectMapper objectMapper = new ObjectMapper().registerModule(new JavaTimeModule())
	                                              .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
	                                              .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
	                                              .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

	static ObjectMapper getObjectMapper()
	{
		return objectMapper;
	}
}
