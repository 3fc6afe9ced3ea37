// Stand-in for GuicedEE's CallScopeProperties (not served here): properties of the call the current thread serves
// (during a websocket call, RequestContextId is that socket's id).
package com.guicedee.client;

import java.util.HashMap;
import java.util.Map;

public class CallScopeProperties
{
	private static final ThreadLocal<Map<String, Object>> CURRENT = ThreadLocal.withInitial(HashMap::new);

	public Map<String, Object> getProperties()
	{
		return CURRENT.get();
	}

	/**
	 * Marks the current thread as serving a call from the given socket; end it with endCall().
	 */
	public static void startCall(String requestContextId)
	{
		CURRENT.get()
		       .put("RequestContextId", requestContextId);
	}

	public static void endCall()
	{
		CURRENT.remove();
	}
}
