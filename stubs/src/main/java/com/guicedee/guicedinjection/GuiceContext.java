// Stand-in for GuicedEE's GuiceContext (not served here): builds the Guice injector for the registered packages,
// starts Vert.x and the program's HTTP server on the webPort setting.
package com.guicedee.guicedinjection;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.guicedee.client.IGuiceContext;
import com.guicedee.guicedinjection.properties.GlobalProperties;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpServer;
import io.vertx.ext.web.Router;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.util.LinkedHashSet;
import java.util.Set;

public class GuiceContext implements IGuiceContext
{
	private static final Logger log = LogManager.getLogger(GuiceContext.class);
	private static final GuiceContext INSTANCE = new GuiceContext();
	private static final Set<String> registeredModules = new LinkedHashSet<>();

	private Injector injector;
	private Vertx vertx;
	private HttpServer httpServer;

	public static GuiceContext instance()
	{
		return INSTANCE;
	}

	public static void registerModule(String packageName)
	{
		registeredModules.add(packageName);
	}

	public static Set<String> getRegisteredModules()
	{
		return registeredModules;
	}

	@Override
	public synchronized Injector inject()
	{
		if (injector != null)
		{
			return injector;
		}
		vertx = Vertx.vertx();
		injector = Guice.createInjector(new AbstractModule()
		{
			@Override
			protected void configure()
			{
				bind(Vertx.class).toInstance(vertx);
			}
		});
		Router router = Router.router(vertx);
		int port = Integer.parseInt(GlobalProperties.getSystemPropertyOrEnvironment("webPort", "8080"));
		httpServer = vertx.createHttpServer()
		                  .requestHandler(router)
		                  .listen(port)
		                  .toCompletionStage()
		                  .toCompletableFuture()
		                  .join();
		log.info("HTTP server listening on port {}", httpServer.actualPort());
		return injector;
	}

	public Vertx getVertx()
	{
		return vertx;
	}
}
