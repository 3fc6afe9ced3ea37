// Stand-in for GuicedEE's page serving (not served here): a GET on an @NgRoutable route path answers with the application's
// page (its init() options: title, icon, style sheets) holding the boot component, the route's component (inside its
// parents) placed in the RouterOutlet of its parent; any other GET is served from the application's folder (its web assets).
package com.guicedee.pages;

import com.google.inject.Injector;
import com.jwebmp.core.base.angular.client.AppUtils;
import com.jwebmp.core.base.angular.client.annotations.angular.NgApp;
import com.jwebmp.core.base.angular.client.annotations.routing.NgRoutable;
import com.jwebmp.core.base.angular.services.NGApplication;
import com.jwebmp.core.base.angular.services.RouterOutlet;
import com.jwebmp.core.base.html.HtmlElement;
import com.jwebmp.core.base.references.CSSReference;
import io.github.classgraph.ClassInfoList;
import io.github.classgraph.ScanResult;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;
import io.vertx.ext.web.handler.FileSystemAccess;
import io.vertx.ext.web.handler.StaticHandler;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PageRouter
{
	private static final Logger log = LogManager.getLogger(PageRouter.class);

	private PageRouter()
	{
	}

	/**
	 * Routes each full route path (parents' paths first); where two routes share a path (a parent and its "" child),
	 * the deeper one is served.
	 */
	public static void register(Router router, Injector injector, ScanResult scan)
	{
		ClassInfoList apps = scan.getClassesWithAnnotation(NgApp.class.getName());
		if (apps.isEmpty())
		{
			log.warn("No @NgApp class found, no pages are served");
			return;
		}
		Class<?> appClass = apps.loadClasses()
		                        .get(0);
		Class<?> boot = appClass.getAnnotation(NgApp.class)
		                        .bootComponent();
		NGApplication<?> app = (NGApplication<?>) injector.getInstance(appClass);
		app.init();
		Map<String, List<Class<?>>> routes = new LinkedHashMap<>();
		for (Class<?> page : scan.getClassesWithAnnotation(NgRoutable.class.getName())
		                         .loadClasses())
		{
			List<Class<?>> chain = chain(page);
			StringBuilder path = new StringBuilder();
			for (Class<?> part : chain)
			{
				String segment = part.getAnnotation(NgRoutable.class)
				                     .path();
				if (!segment.isEmpty())
				{
					path.append('/')
					    .append(segment);
				}
			}
			String key = path.length() == 0 ? "/" : path.toString();
			List<Class<?>> known = routes.get(key);
			if (known == null || known.size() < chain.size())
			{
				routes.put(key, chain);
			}
		}
		routes.forEach((path, chain) -> router.get(path)
		                                      .handler(ctx -> serve(ctx, injector, app, boot, chain)));
		log.info("Routed {} pages: {}", routes.size(), routes.keySet());
		router.get()
		      .handler(StaticHandler.create(FileSystemAccess.ROOT, AppUtils.getAppPath(appClass)
		                                                                   .getAbsolutePath())
		                            .setFilesReadOnly(false));
	}

	/**
	 * The route's parents, outermost first, then the route itself.
	 */
	private static List<Class<?>> chain(Class<?> page)
	{
		List<Class<?>> chain = new ArrayList<>();
		for (Class<?> c = page; c != null && c.isAnnotationPresent(NgRoutable.class) && !chain.contains(c); c = c.getAnnotation(NgRoutable.class)
		                                                                                                        .parent())
		{
			chain.add(0, c);
		}
		return chain;
	}

	private static void serve(RoutingContext ctx, Injector injector, NGApplication<?> app, Class<?> boot, List<Class<?>> chain)
	{
		ctx.vertx()
		   .executeBlocking(() -> {
			   HtmlElement<?> root = (HtmlElement<?>) injector.getInstance(boot);
			   HtmlElement<?> container = root;
			   for (Class<?> part : chain)
			   {
				   HtmlElement<?> component = (HtmlElement<?>) injector.getInstance(part);
				   RouterOutlet<?> outlet = findOutlet(container);
				   if (outlet == null)
				   {
					   log.warn("{} has no RouterOutlet for {}", container.getClass()
					                                                     .getSimpleName(), part.getSimpleName());
					   break;
				   }
				   outlet.add(component);
				   container = component;
			   }
			   return document(app, root.toHtml());
		   }, false)
		   .onSuccess(html -> ctx.response()
		                         .putHeader("content-type", "text/html; charset=utf-8")
		                         .end(html))
		   .onFailure(error -> {
			   log.error("Page {} failed", ctx.request()
			                                  .path(), error);
			   ctx.response()
			      .setStatusCode(500)
			      .putHeader("content-type", "text/plain")
			      .end(String.valueOf(error.getMessage()));
		   });
	}

	/**
	 * The application's page around the boot component's HTML
	 */
	private static String document(NGApplication<?> app, String body)
	{
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
		html.append(escape(app.getOptions()
		                      .getTitle()))
		    .append("</title>");
		if (app.getOptions()
		       .getFavIcon() != null)
		{
			html.append("<link rel=\"icon\" href=\"")
			    .append(escape(app.getOptions()
			                      .getFavIcon()))
			    .append("\">");
		}
		app.getCssReferences()
		   .stream()
		   .sorted(Comparator.comparingInt(CSSReference::getSortOrder))
		   .forEach(css -> html.append("<link rel=\"stylesheet\" href=\"")
		                       .append(escape(css.getPath()))
		                       .append("\">"));
		return html.append("</head><body style=\"")
		           .append(escape(String.join(" ", app.getStyles())))
		           .append("\">")
		           .append(body)
		           .append("</body></html>")
		           .toString();
	}

	private static String escape(String value)
	{
		return String.valueOf(value)
		             .replace("&", "&amp;")
		             .replace("<", "&lt;")
		             .replace("\"", "&quot;");
	}

	/**
	 * The first RouterOutlet in the component's tree, depth first.
	 */
	private static RouterOutlet<?> findOutlet(HtmlElement<?> element)
	{
		for (Object child : element.getChildren())
		{
			if (child instanceof RouterOutlet<?> outlet)
			{
				return outlet;
			}
			if (child instanceof HtmlElement<?> html)
			{
				RouterOutlet<?> found = findOutlet(html);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}
}
