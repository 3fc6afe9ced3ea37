// Stand-in for GuicedEE's websocket module (not served here): the browser's event clicks, data requests and group joins
// on one websocket, each socket registered with the program's IGuicedWebSocket.
package com.guicedee.websockets;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Injector;
import com.guicedee.client.CallScopeProperties;
import com.guicedee.guicedservlets.websockets.options.GuicedWebSocket;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.DynamicData;
import com.jwebmp.core.base.angular.client.annotations.angular.NgDataService;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataService;
import com.jwebmp.core.base.html.HtmlElement;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ScanResult;
import io.smallrye.mutiny.Uni;
import io.vertx.core.http.ServerWebSocket;
import io.vertx.ext.web.Router;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One JSON object per text message: the AjaxCall's fields (attributes, parameters, localStorage, sessionStorage, history,
 * and any other field such as data or url, which lands in its unknown fields), plus what to do:
 * <pre>
 * {"className": "a.b.SomeEvent", ...}              the event class's onClick(call, response)
 * {"dataService": "FarmDataFetch", ...}            the @NgDataService's getData(call, response)
 * {"dataService": "x", "send": true, "data": {..}} its receiveData(call, response)
 * {"component": "a.b.SomeChart", ...}              the component's data hooks (getInitialOptions, getInitialData,
 *                                                  getInitialEvents, getInitialResources, getOnLoadOptions)
 * {"joinGroup": "FarmDataFetch"}                   the socket joins the group (no reply)
 * </pre>
 * Reply: the AjaxResponse as JSON, or {"error": "message"}. A component's results go in its dataReturns under the
 * component's id, one field per hook it has ("initialOptions", "initialData", ...). Pushes for "socketId.listener"
 * reach that socket (GuicedWebSocket).
 */
public final class WebSocketHandler
{
	public static final String PATH = "/wssocket";
	private static final Logger log = LogManager.getLogger(WebSocketHandler.class);
	private static final List<String> HOOKS = List.of("getInitialOptions", "getInitialData", "getInitialEvents", "getInitialResources", "getOnLoadOptions");

	private WebSocketHandler()
	{
	}

	public static void register(Router router, Injector injector, ScanResult scan)
	{
		Map<String, Class<?>> dataServices = new HashMap<>();
		for (Class<?> type : scan.getClassesWithAnnotation(NgDataService.class.getName())
		                         .loadClasses())
		{
			dataServices.put(type.getAnnotation(NgDataService.class)
			                     .value(), type);
		}
		GuicedWebSocket sockets = injector.getInstance(GuicedWebSocket.class);
		router.get(PATH)
		      .handler(ctx -> ctx.request()
		                         .toWebSocket()
		                         .onSuccess(ws -> open(ws, injector, scan, dataServices, sockets))
		                         .onFailure(ctx::fail));
		log.info("Websocket on {} ({} data services)", PATH, dataServices.size());
	}

	private static void open(ServerWebSocket ws, Injector injector, ScanResult scan, Map<String, Class<?>> dataServices, GuicedWebSocket sockets)
	{
		String socketId = UUID.randomUUID()
		                      .toString();
		sockets.addSocket(socketId, ws::writeTextMessage);
		ws.closeHandler(v -> sockets.removeSocket(socketId));
		ws.textMessageHandler(text -> {
			ObjectMapper mapper = IJsonRepresentation.getObjectMapper();
			AjaxResponse<?> response = new AjaxResponse<>();
			CallScopeProperties.startCall(socketId);
			try
			{
				JsonNode message = mapper.readTree(text);
				if (message.hasNonNull("joinGroup"))
				{
					sockets.joinGroup(message.get("joinGroup")
					                         .asText(), socketId);
					return;
				}
				AjaxCall<?> call = mapper.treeToValue(message, AjaxCall.class);
				CallScopeProperties.setCall(call);
				Uni<?> work;
				if (message.hasNonNull("className"))
				{
					work = click(injector, scan, message.get("className")
					                                    .asText(), call, response);
				}
				else if (message.hasNonNull("component"))
				{
					work = component(injector, scan, message.get("component")
					                                        .asText(), call, response);
				}
				else if (message.hasNonNull("dataService"))
				{
					Class<?> type = dataServices.get(message.get("dataService")
					                                        .asText());
					if (type == null)
					{
						throw new IllegalArgumentException("Unknown data service " + message.get("dataService")
						                                                                    .asText());
					}
					INgDataService<?> service = (INgDataService<?>) injector.getInstance(type);
					NgDataService annotation = type.getAnnotation(NgDataService.class);
					String listener = annotation.listenerName()
					                            .isEmpty() ? annotation.value() : annotation.listenerName();
					if (message.path("send")
					           .asBoolean())
					{
						service.receiveData(call, response);
					}
					else
					{
						DynamicData data = service.getData(call, response);
						if (data != null)
						{
							response.addDataResponse(listener, data);
						}
					}
					work = Uni.createFrom()
					          .voidItem();
				}
				else
				{
					throw new IllegalArgumentException("The message names no className, dataService, component or joinGroup");
				}
				work.subscribe()
				    .with(item -> reply(ws, response), error -> error(ws, error));
			}
			catch (Throwable e)
			{
				error(ws, e instanceof InvocationTargetException ? e.getCause() : e);
			}
			finally
			{
				CallScopeProperties.endCall();
			}
		});
	}

	/**
	 * A scanned event class, instance from the injector, then its onClick(call, response); a Uni result is awaited.
	 */
	private static Uni<?> click(Injector injector, ScanResult scan, String className, AjaxCall<?> call, AjaxResponse<?> response) throws Exception
	{
		Class<?> type = load(scan, className);
		Method onClick = type.getMethod("onClick", AjaxCall.class, AjaxResponse.class);
		onClick.setAccessible(true);
		Object result = onClick.invoke(injector.getInstance(type), call, response);
		return result instanceof Uni<?> uni ? uni : Uni.createFrom()
		                                               .voidItem();
	}

	/**
	 * A scanned component, instance from the injector: calls each data hook it has (the (call, response) variant when
	 * there is one) while the call is in scope, then awaits the Unis and puts the results under the component's id.
	 */
	private static Uni<?> component(Injector injector, ScanResult scan, String className, AjaxCall<?> call, AjaxResponse<?> response) throws Exception
	{
		Class<?> type = load(scan, className);
		Object component = injector.getInstance(type);
		Map<String, Object> results = new LinkedHashMap<>();
		Uni<?> work = Uni.createFrom()
		                 .voidItem();
		for (String hook : HOOKS)
		{
			Object result;
			try
			{
				result = type.getMethod(hook, AjaxCall.class, AjaxResponse.class)
				             .invoke(component, call, response);
			}
			catch (NoSuchMethodException e)
			{
				try
				{
					result = type.getMethod(hook)
					             .invoke(component);
				}
				catch (NoSuchMethodException none)
				{
					continue;
				}
			}
			String key = Character.toLowerCase(hook.charAt(3)) + hook.substring(4);
			Uni<?> item = result instanceof Uni<?> uni ? uni : Uni.createFrom()
			                                                      .item(result);
			work = work.chain(() -> item.invoke(value -> results.put(key, value)));
		}
		String id = component instanceof HtmlElement<?> element && element.getAttributes()
		                                                                  .get("id") != null ? element.getAttributes()
		                                                                                              .get("id") : type.getSimpleName();
		return work.invoke(() -> response.getDataReturns()
		                                 .put(id, results));
	}

	private static Class<?> load(ScanResult scan, String className)
	{
		ClassInfo info = scan.getClassInfo(className);
		if (info == null || info.isAbstract() || info.isInterface())
		{
			throw new IllegalArgumentException("Unknown class " + className);
		}
		return info.loadClass();
	}

	private static void reply(ServerWebSocket ws, AjaxResponse<?> response)
	{
		try
		{
			ws.writeTextMessage(IJsonRepresentation.getObjectMapper()
			                                       .writeValueAsString(response));
		}
		catch (Exception e)
		{
			error(ws, e);
		}
	}

	private static void error(ServerWebSocket ws, Throwable error)
	{
		log.error("Websocket call failed", error);
		if (!ws.isClosed())
		{
			ws.writeTextMessage(IJsonRepresentation.getObjectMapper()
			                                       .createObjectNode()
			                                       .put("error", String.valueOf(error.getMessage()))
			                                       .toString());
		}
	}
}
