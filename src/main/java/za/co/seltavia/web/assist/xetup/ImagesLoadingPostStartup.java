/*
 * After startup, publishes one empty UWEServerMessage through the
 * "MaterialsFetchImagesToWebClient" publisher inside a Vert.x blocking task, and reports
 * completion through the returned future; it lists no rendered assets.
 */
package za.co.seltavia.web.assist.xetup;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.guicedinjection.interfaces.IGuicePostStartup;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.angular.services.RenderedAssets;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.UWEServerMessage;

public class ImagesLoadingPostStartup
		implements IGuicePostStartup<ImagesLoadingPostStartup>,
		RenderedAssets<ImagesLoadingPostStartup>,
		IUWESystem
{
	@Inject
	private Vertx vertx;
	@Inject
	@Named("MaterialsFetchImagesToWebClient")
	private VertxEventPublisher<UWEServerMessage> materialsFetchImagesToWebClient;

	@Override
	public Set<String> assets()
	{
		return new HashSet<>();
	}

	@Override
	public List<Future<Boolean>> postLoad()
	{
		// Requests the material images for the web client once startup is done
		return List.of(vertx.executeBlocking(() -> {
			// executeBlocking runs the publish on a worker thread, so the startup thread does not
			// wait on it.
			materialsFetchImagesToWebClient.publish(new UWEServerMessage());
			return true;
		}));
	}

	@Override
	public Integer sortOrder()
	{
		// Sets this hook's place among the post-startup hooks.
		return 260;
	}
}
