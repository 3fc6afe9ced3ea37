// Stand-in for GuicedEE's REST module (not served here): routes the JAX-RS resource classes on vertx-web, results as JSON.
package com.guicedee.rest;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.inject.Injector;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import io.github.classgraph.ScanResult;
import io.smallrye.mutiny.Uni;
import io.vertx.core.http.HttpMethod;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;
import io.vertx.ext.web.handler.BodyHandler;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PATCH;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class RestRouter
{
	private static final Logger log = LogManager.getLogger(RestRouter.class);
	private static final Map<Class<? extends Annotation>, HttpMethod> HTTP_METHODS = Map.of(GET.class, HttpMethod.GET, POST.class, HttpMethod.POST,
	                                                                                        PUT.class, HttpMethod.PUT, DELETE.class, HttpMethod.DELETE,
	                                                                                        PATCH.class, HttpMethod.PATCH);

	private record Route(String path, HttpMethod httpMethod, Class<?> type, Method method)
	{
	}

	private RestRouter()
	{
	}

	/**
	 * Routes every JAX-RS method of the scanned @Path classes; templates with fewer parameters first, so literal paths win.
	 */
	public static void register(Router router, Injector injector, ScanResult scan)
	{
		List<Route> routes = new ArrayList<>();
		for (Class<?> type : scan.getClassesWithAnnotation(Path.class.getName())
		                         .loadClasses())
		{
			if (type.isInterface() || Modifier.isAbstract(type.getModifiers()))
			{
				continue;
			}
			for (Method method : type.getMethods())
			{
				HttpMethod httpMethod = httpMethod(method);
				if (httpMethod != null && !method.isBridge())
				{
					routes.add(new Route(path(type.getAnnotation(Path.class), method.getAnnotation(Path.class)), httpMethod, type, method));
				}
			}
		}
		// Routes are ordered by template parameter count alone, so templates with equal counts
		// keep scan order; JAX-RS ranks by the number of literal characters first.
		routes.sort(Comparator.comparingLong(r -> r.path()
		                                           .chars()
		                                           .filter(c -> c == ':')
		                                           .count()));
		for (Route r : routes)
		{
			router.route(r.httpMethod(), r.path())
			      .handler(BodyHandler.create(false))
			      .handler(ctx -> handle(ctx, injector, r.type(), r.method()));
			log.debug("REST {} {} -> {}.{}", r.httpMethod(), r.path(), r.type()
			                                                          .getSimpleName(), r.method()
			                                                                             .getName());
		}
		log.info("Routed {} REST methods", routes.size());
	}

	private static HttpMethod httpMethod(Method method)
	{
		for (Map.Entry<Class<? extends Annotation>, HttpMethod> entry : HTTP_METHODS.entrySet())
		{
			if (method.isAnnotationPresent(entry.getKey()))
			{
				return entry.getValue();
			}
		}
		return null;
	}

	/**
	 * Class and method @Path joined, JAX-RS templates {x} as vertx-web parameters :x.
	 */
	private static String path(Path classPath, Path methodPath)
	{
		String joined = "/" + classPath.value() + "/" + (methodPath == null ? "" : methodPath.value());
		joined = joined.replaceAll("/+", "/")
		               .replaceAll("\\{\\s*([^}:\\s]+)\\s*}", ":$1");
		return joined.length() > 1 && joined.endsWith("/") ? joined.substring(0, joined.length() - 1) : joined;
	}

	private static void handle(RoutingContext ctx, Injector injector, Class<?> type, Method method)
	{
		Object result;
		try
		{
			Object[] args = new Object[method.getParameterCount()];
			Parameter[] parameters = method.getParameters();
			for (int i = 0; i < args.length; i++)
			{
				args[i] = argument(ctx, parameters[i]);
			}
			result = method.invoke(injector.getInstance(type), args);
		}
		catch (IllegalArgumentException e)
		{
			ctx.response()
			   .setStatusCode(400)
			   .putHeader("content-type", "text/plain")
			   .end(String.valueOf(e.getMessage()));
			return;
		}
		catch (Throwable e)
		{
			fail(ctx, e instanceof InvocationTargetException ? e.getCause() : e);
			return;
		}
		if (result instanceof Uni<?> uni)
		{
			uni.subscribe()
			   .with(item -> write(ctx, item), error -> fail(ctx, error));
		}
		else
		{
			write(ctx, result);
		}
	}

	private static Object argument(RoutingContext ctx, Parameter parameter)
	{
		PathParam pathParam = parameter.getAnnotation(PathParam.class);
		QueryParam queryParam = parameter.getAnnotation(QueryParam.class);
		DefaultValue defaultValue = parameter.getAnnotation(DefaultValue.class);
		// Any parameter without @PathParam or @QueryParam is read from the body, so @HeaderParam
		// or @Context parameters, which JAX-RS injects, get the JSON body here.
		if (pathParam == null && queryParam == null)
		{
			String body = ctx.body()
			                 .asString();
			if (body == null || body.isBlank())
			{
				return zero(parameter.getType());
			}
			try
			{
				return IJsonRepresentation.getObjectMapper()
				                          .readValue(body, IJsonRepresentation.getObjectMapper()
				                                                              .constructType(parameter.getParameterizedType()));
			}
			catch (JsonProcessingException e)
			{
				throw new IllegalArgumentException("Invalid JSON body: " + e.getOriginalMessage(), e);
			}
		}
		String name = pathParam != null ? pathParam.value() : queryParam.value();
		String value = pathParam != null ? ctx.pathParam(name) : ctx.queryParams()
		                                                             .get(name);
		if (value == null && defaultValue != null)
		{
			value = defaultValue.value();
		}
		return value == null ? zero(parameter.getType()) : convert(name, value, parameter.getType());
	}

	/**
	 * A parameter's text as its type (the resources take String, int/Integer and boolean parameters)
	 */
	private static Object convert(String name, String value, Class<?> type)
	{
		try
		{
			// Types other than int, Integer, boolean and Boolean receive the raw String, unlike
			// JAX-RS, which converts through a String constructor, valueOf or fromString.
			return type == int.class || type == Integer.class ? Integer.valueOf(value) : type == boolean.class || type == Boolean.class ? Boolean.valueOf(value) : value;
		}
		catch (NumberFormatException e)
		{
			// This becomes a 400 in handle, where JAX-RS answers 404 for a @PathParam or
			// @QueryParam that cannot be converted.
			throw new IllegalArgumentException("Invalid value for " + name + ": " + value);
		}
	}

	private static Object zero(Class<?> type)
	{
		return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
	}

	private static void write(RoutingContext ctx, Object item)
	{
		if (item == null)
		{
			ctx.response()
			   .setStatusCode(204)
			   .end();
			return;
		}
		try
		{
			ctx.response()
			   .putHeader("content-type", "application/json")
			   .end(IJsonRepresentation.getObjectMapper()
			                           .writeValueAsString(item));
		}
		catch (Exception e)
		{
			fail(ctx, e);
		}
	}

	private static void fail(RoutingContext ctx, Throwable error)
	{
		log.error("REST {} {} failed", ctx.request()
		                                  .method(), ctx.request()
		                                                .path(), error);
		if (!ctx.response()
		        .ended())
		{
			// a WebApplicationException answers with its own status (e.g. 400, 404)
			ctx.response()
			   .setStatusCode(error instanceof WebApplicationException web ? web.getResponse()
			                                                                   .getStatus() : 500)
			   .putHeader("content-type", "text/plain")
			   .end(String.valueOf(error.getMessage()));
		}
	}
}
