// Stand-in for GuicedEE's ObjectBinderKeys (not served here): the injector key of the shared ObjectMapper.
package com.guicedee.client.implementations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Key;
import com.google.inject.name.Names;

public class ObjectBinderKeys
{
	public static final Key<ObjectMapper> DefaultObjectMapper = Key.get(ObjectMapper.class, Names.named("DefaultObjectMapper"));
}
