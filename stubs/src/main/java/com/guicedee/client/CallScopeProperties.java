// Stand-in for GuicedEE's CallScopeProperties (not served here): properties of the call the current thread serves
// (during a websocket call, RequestContextId is that socket's id, and the call itself is the injector's AjaxCall).
package com.guicedee.client;

import com.jwebmp.core.base.ajax.AjaxCall;

import java.util.HashMap;
import java.util.Map;

public class CallScopeProperties
{
	private static final ThreadLocal<Map<String, Object>> CURRENT = ThreadLocal.withInitial(HashMap::new);
	private static final ThreadLocal<AjaxCall<?>> CALL = new ThreadLocal<>();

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

	/**
	 * The AjaxCall the current thread serves, once it is read from the message
	 */
	public static void setCall(AjaxCall<?> call)
	{
		CALL.set(call);
	}

	/**
	 * The AjaxCall in progress on this thread, or null outside a call
	 */
	public static AjaxCall<?> getCall()
	{
		return CALL.get();
	}

	public static void endCall()
	{
		CURRENT.remove();
		CALL.remove();
	}
}
