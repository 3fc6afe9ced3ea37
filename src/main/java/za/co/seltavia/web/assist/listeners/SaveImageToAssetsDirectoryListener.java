/*
 * Saves a base64 image carried in an event-bus message under a relative asset path, then asks the
 * materials list group to refresh. The handler replies "success" when saving and publishing
 * finish, or fails the message with code 500 if either throws.
 */
package za.co.seltavia.web.assist.listeners;

import com.google.common.base.Strings;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventDefinition;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.angular.client.AppUtils;

import io.smallrye.mutiny.Uni;
import io.vertx.core.eventbus.Message;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.uweassist.constants.actions.PropagationPolicy;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.constants.actions.UweServerMessagePropagation;

public class SaveImageToAssetsDirectoryListener
{

	@Inject
	@Named("MaterialsListDataFetch")
	private VertxEventPublisher<UWEServerMessage> materialsListDataFetchPublisher;

	@VertxEventDefinition("SaveImageToDistAssetsDirectory")
	public Uni<Void> handleSaveImageToDistAssetsDirectory(Message<UWEServerMessage> message)
	{
		return consume(message.body()).onItem().invoke(() -> message.reply("success")).onFailure()
		                              .invoke(err -> message.fail(500, "SaveImageToDistAssetsDirectory - " + err.getMessage()));
	}

	public Uni<Void> consume(UWEServerMessage serverMessage)
	{
		return Uni.createFrom().voidItem().invoke(() -> {
			String fileName = (String) serverMessage.getData().get("fileName");
			// Without a file name nothing is written, but the refresh below is still published.
			if (fileName != null)
			{
				// The name is checked before any decoding, so a rejected path writes nothing and
				// publishes no refresh.
				if (!isRelativeInsideBase(fileName))
				{
					throw new IllegalArgumentException("Invalid asset file name");
				}
				Object imageData = serverMessage.getData().get("imageData");
				String b64 = imageData == null ? null : imageData.toString();
				if (!Strings.isNullOrEmpty(b64))
				{
					// Invalid base64 throws here, which fails the message and skips the refresh.
					byte[] image = Base64.getDecoder()
					                     .decode(b64);
					AppUtils.saveAsset(UweAssistApplication.class, new ByteArrayInputStream(image), fileName, true);
				}
			}

			// Ask the materials list group to refresh its data
			UWEServerMessage message = new UWEServerMessage();
			// The new message takes its routing fields from the incoming one under the
			// SET_IF_ABSENT policy.
			UweServerMessagePropagation.populate(serverMessage, message, PropagationPolicy.SET_IF_ABSENT);
			message.setSendToGroup(true);
			message.setGroupName("MaterialsListWebUpdates");
			materialsListDataFetchPublisher.publish(message);
		});
	}

	private static boolean isRelativeInsideBase(String fileName)
	{
		// Normalizing first resolves ".." segments: "img/../../x.png" becomes "../x.png" and is
		// rejected, while "img/a.png" passes. An empty name is also rejected.
		Path path = Paths.get(fileName).normalize();
		return !path.isAbsolute()
				&& path.getRoot() == null
				&& !path.toString().isEmpty()
				&& !path.startsWith("..");
	}
}
