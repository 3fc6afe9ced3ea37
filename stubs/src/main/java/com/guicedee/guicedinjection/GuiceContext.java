// Stand-in for GuicedEE's GuiceContext (not served here): builds the Guice injector for the registered and included packages,
// wires the event bus (publishers, consumers, the grader server stand-in), starts the HTTP server on webPort and runs the post-startup hooks.
package com.guicedee.guicedinjection;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Named;
import com.google.inject.name.Names;
import com.guicedee.activitymaster.fsdm.client.services.EnterpriseService;
import com.guicedee.activitymaster.fsdm.client.services.IEnterpriseService;
import com.guicedee.client.CallScopeProperties;
import com.guicedee.client.IGuiceContext;
import com.guicedee.client.implementations.ObjectBinderKeys;
import com.guicedee.graderserver.GraderServer;
import com.guicedee.guicedinjection.interfaces.IGuicePostStartup;
import com.guicedee.guicedinjection.interfaces.IGuiceScanModuleInclusions;
import com.guicedee.guicedinjection.properties.GlobalProperties;
import com.guicedee.guicedservlets.websockets.options.GuicedWebSocket;
import com.guicedee.guicedservlets.websockets.options.IGuicedWebSocket;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.guicedee.vertx.VertxEventDefinition;
import com.guicedee.vertx.VertxEventOptions;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ScanResult;
import io.smallrye.mutiny.Uni;
import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.WorkerExecutor;
import io.vertx.core.eventbus.Message;
import io.vertx.core.http.HttpServer;
import io.vertx.ext.web.Router;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

public class GuiceContext implements IGuiceContext
{
	private static final Logger log = LogManager.getLogger(GuiceContext.class);
	private static final GuiceContext INSTANCE = new GuiceContext();
	private static final Set<String> registeredModules = new LinkedHashSet<>();

	private Injector injector;
	private Vertx vertx;
	private ScanResult scanResult;

	public static GuiceContext instance()
	{
		return INSTANCE;
	}

	public static void registerModule(String packageName)
	{
		registeredModules.add(packageName);
	}

	@Override
	public synchronized Injector inject()
	{
		if (injector != null)
		{
			return injector;
		}
		vertx = Vertx.vertx();
		VertxEventPublisher.registerCodec(vertx);
		Set<String> packages = new LinkedHashSet<>(registeredModules);
		for (IGuiceScanModuleInclusions<?> inclusion : ServiceLoader.load(IGuiceScanModuleInclusions.class))
		{
			packages.addAll(inclusion.includeModules());
		}
		scanResult = new ClassGraph().enableClassInfo()
		                             .enableMethodInfo()
		                             .enableFieldInfo()
		                             .enableAnnotationInfo()
		                             .ignoreMethodVisibility()
		                             .ignoreFieldVisibility()
		                             .acceptPackages(packages.toArray(String[]::new))
		                             .scan();
		log.info("Scanned {} classes in {}", scanResult.getAllClasses()
		                                               .size(), packages);

		Map<Key<?>, String> publishers = findPublishers();
		List<Module> modules = new ArrayList<>();
		modules.add(new AbstractModule()
		{
			@Override
			@SuppressWarnings("unchecked")
			protected void configure()
			{
				bind(Vertx.class).toInstance(vertx);
				bind(ObjectBinderKeys.DefaultObjectMapper).toInstance(IJsonRepresentation.getObjectMapper());
				bind(IGuicedWebSocket.class).to(GuicedWebSocket.class);
				// the AjaxCall of the websocket call in progress on this thread
				bind(AjaxCall.class).toProvider((com.google.inject.Provider<AjaxCall>) CallScopeProperties::getCall);
				bind(IEnterpriseService.class).to(EnterpriseService.class);
				bind(new TypeLiteral<IEnterpriseService<?>>() {}).to(EnterpriseService.class);
				publishers.forEach((key, address) -> bind((Key<Object>) key).toInstance(new VertxEventPublisher<>(vertx, address)));
			}
		});
		ServiceLoader.load(Module.class)
		             .forEach(modules::add);
		injector = Guice.createInjector(modules);

		Set<String> consumed = new LinkedHashSet<>();
		for (Method method : findConsumers())
		{
			consumed.add(registerConsumer(method));
		}
		Set<String> graderAddresses = new LinkedHashSet<>(publishers.values());
		graderAddresses.removeAll(consumed);
		injector.getInstance(GraderServer.class)
		        .start(vertx, graderAddresses);

		Router router = Router.router(vertx);
		// web routes (REST, websocket, pages)
		com.guicedee.rest.RestRouter.register(router, injector, scanResult);
		com.guicedee.websockets.WebSocketHandler.register(router, injector, scanResult);
		com.guicedee.pages.PageRouter.register(router, injector, scanResult);

		int port = Integer.parseInt(GlobalProperties.getSystemPropertyOrEnvironment("webPort", "8080"));
		HttpServer httpServer = vertx.createHttpServer()
		                             .requestHandler(router)
		                             .listen(port)
		                             .toCompletionStage()
		                             .toCompletableFuture()
		                             .join();
		log.info("HTTP server listening on port {}", httpServer.actualPort());
		runPostStartups();
		return injector;
	}

	/**
	 * The @Inject @Named VertxEventPublisher fields of the scanned classes, by injection key, with their address.
	 */
	private Map<Key<?>, String> findPublishers()
	{
		Map<Key<?>, String> publishers = new LinkedHashMap<>();
		for (Class<?> type : scanResult.getClassesWithFieldAnnotation(Named.class.getName())
		                               .loadClasses())
		{
			for (Field field : type.getDeclaredFields())
			{
				Named named = field.getAnnotation(Named.class);
				if (named != null && field.getType() == VertxEventPublisher.class)
				{
					publishers.put(Key.get(field.getGenericType(), Names.named(named.value())), named.value());
				}
			}
		}
		return publishers;
	}

	private List<Method> findConsumers()
	{
		List<Method> consumers = new ArrayList<>();
		for (ClassInfo info : scanResult.getClassesWithMethodAnnotation(VertxEventDefinition.class.getName()))
		{
			if (!info.isAbstract() && !info.isInterface())
			{
				for (Method method : info.loadClass()
				                         .getDeclaredMethods())
				{
					if (method.isAnnotationPresent(VertxEventDefinition.class))
					{
						consumers.add(method);
					}
				}
			}
		}
		return consumers;
	}

	/**
	 * Makes the method the consumer of its address; on its worker pool when the options ask for one. A Uni result is awaited,
	 * its item (if any) is the reply, and a failure fails the message.
	 */
	private String registerConsumer(Method method)
	{
		VertxEventDefinition definition = method.getAnnotation(VertxEventDefinition.class);
		VertxEventOptions options = definition.options();
		Object target = injector.getInstance(method.getDeclaringClass());
		method.setAccessible(true);
		WorkerExecutor worker = options.worker() ? vertx.createSharedWorkerExecutor(options.workerPool()
		                                                                                   .isEmpty() ? definition.value() : options.workerPool(),
		                                                                            Math.max(1, options.workerPoolSize())) : null;
		vertx.eventBus()
		     .consumer(definition.value(), message -> {
			     if (worker == null)
			     {
				     call(target, method, message).subscribe()
				                                  .with(result -> reply(message, result), error -> fail(definition.value(), message, error));
			     }
			     else
			     {
				     worker.executeBlocking(() -> (Object) call(target, method, message).await()
				                                                               .indefinitely())
				           .onSuccess(result -> reply(message, result))
				           .onFailure(error -> fail(definition.value(), message, error));
			     }
		     });
		log.debug("{}.{} consumes {}", method.getDeclaringClass()
		                                     .getSimpleName(), method.getName(), definition.value());
		return definition.value();
	}

	private static Uni<?> call(Object target, Method method, Message<?> message)
	{
		try
		{
			Object result = method.invoke(target, message);
			return result instanceof Uni<?> uni ? uni : Uni.createFrom()
			                                               .item(result);
		}
		catch (InvocationTargetException e)
		{
			return Uni.createFrom()
			          .failure(e.getCause());
		}
		catch (IllegalAccessException e)
		{
			return Uni.createFrom()
			          .failure(e);
		}
	}

	private static void reply(Message<?> message, Object result)
	{
		if (result != null)
		{
			message.reply(result, VertxEventPublisher.jsonOptions());
		}
	}

	private static void fail(String address, Message<?> message, Throwable error)
	{
		log.error("Consumer of {} failed", address, error);
		message.fail(500, address + " - " + error.getMessage());
	}

	private void runPostStartups()
	{
		List<IGuicePostStartup<?>> hooks = new ArrayList<>();
		for (ClassInfo info : scanResult.getClassesImplementing(IGuicePostStartup.class.getName()))
		{
			if (!info.isAbstract() && !info.isInterface())
			{
				hooks.add((IGuicePostStartup<?>) injector.getInstance(info.loadClass()));
			}
		}
		hooks.sort(Comparator.comparing(IGuicePostStartup::sortOrder));
		for (IGuicePostStartup<?> hook : hooks)
		{
			try
			{
				Future.all(hook.postLoad())
				      .toCompletionStage()
				      .toCompletableFuture()
				      .join();
			}
			catch (RuntimeException e)
			{
				log.error("Post startup {} failed", hook.getClass()
				                                        .getSimpleName(), e);
			}
		}
	}

	public Vertx getVertx()
	{
		return vertx;
	}
}
