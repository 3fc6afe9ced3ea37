/*
 * Turns images uploaded from the Angular client into one published create-material message per
 * image. receiveData reads the data map from the call and pairs each base64 string, by index, with
 * entries from parallel files and selectedMaterials lists. For each image it publishes a message
 * carrying the system farm id, a file name and the image content on the CreateMaterial publisher.
 * getData supplies nothing.
 */
package za.co.seltavia.web.assist.providers.materials;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.DynamicData;
import com.jwebmp.core.base.angular.client.annotations.angular.NgDataService;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataService;

import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.extern.log4j.Log4j2;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.web.dto.MaterialImagesUploadDTO;

@NgDataService("materialsUploadService")
@NgComponentReference(MaterialImagesUploadDTO.class)
@Log4j2
public class MaterialsUploadService
		implements INgDataService<MaterialsUploadService>, IUWESystem
{

	@Inject
	@Named("CreateMaterial")
	private VertxEventPublisher<UWEServerMessage> createMaterialPublisher;

	@Override
	public DynamicData getData(AjaxCall<?> call, AjaxResponse<?> response)
	{
		// Null gives the client no data; this service only accepts uploads.
		return null;
	}

	/**
	 * Reads the base64 images sent by the client (data.base64Outputs) and publishes
	 * one create-material message per image, carrying the file name and the image data.
	 */
	@Override
	public void receiveData(AjaxCall<?> call, AjaxResponse<?> response)
	{
		// data payload that came from the front-end
		Map<String, Object> datas = (Map<String, Object>) call.getUnknownFields()
		                                                      .get("data");
		// A call without a data field ends here with nothing published.
		if (datas == null)
		{
			return;
		}

		Object b64sObj = datas.get("base64Outputs");
		// Missing files or selectedMaterials lists default to empty, so the index lookups below
		// fall back to a generated name and no material; a value that is present but not a list
		// fails the cast.
		List<Object> filesMeta = (List<Object>) datas.getOrDefault("files", Collections.emptyList());
		List<Object> selectedMaterials = (List<Object>) datas.getOrDefault("selectedMaterials", Collections.emptyList());
		// If base64Outputs is absent or not a list, nothing is published.
		if (!(b64sObj instanceof List))
		{
			return; // nothing to do
		}

		List<?> b64s = (List<?>) b64sObj;
		int count = b64s.size();
		for (int i = 0; i < count; i++)
		{
			Object b64 = b64s.get(i);
			// Null entries are skipped but still use up their index, so the lists stay aligned:
			// with three images where the second is null, the third still pairs with files[2] and
			// selectedMaterials[2].
			if (b64 == null)
			{
				continue;
			}

			UWEServerMessage ws = UweAssistApplication.getWebSocketMessage(call);
			ws.setSuccess(true);
			Map<String, Object> data = new HashMap<>();
			String base64 = b64.toString();
			data.put("imageData", base64);
			String fileName = null;
			// Names are read from files by position; an entry that is not a map or has no name
			// leaves fileName null.
			if (i < filesMeta.size())
			{
				Object fm = filesMeta.get(i);
				if (fm instanceof Map<?, ?> fmMap)
				{
					Object name = fmMap.get("name");
					if (name != null)
					{
						fileName = name.toString();
					}
				}
			}
			// For example, when files is shorter than base64Outputs or a name is only spaces, the
			// name becomes a random UUID followed by .jpg.
			if (fileName == null || fileName.isBlank())
			{
				fileName = UUID.randomUUID() + ".jpg";
			}
			data.put("fileName", fileName);
			// attach selected material meta (if available)
			if (i < selectedMaterials.size())
			{
				data.put("material", selectedMaterials.get(i));
			}

			// Each image gets a fresh message carrying the system farm id, with fileName, data and
			// the selected material, when one was sent for its position.
			UWEServerMessage serverMessage = new UWEServerMessage();
			serverMessage.setFarmId(getSystemFarmId());
			serverMessage.setData(new HashMap<>());
			// Decoding and re-encoding turns the content into standard base64; a string that is
			// not valid base64, such as one with a data-URL prefix, makes decode throw
			// IllegalArgumentException and ends the loop.
			byte[] orig = Base64.getDecoder().decode(base64);
			String contentB64 = Base64.getEncoder().encodeToString(orig);
			serverMessage.getData().put("fileName", fileName);
			serverMessage.getData().put("data", contentB64);
			if (data.containsKey("material"))
			{
				serverMessage.getData().put("material", data.get("material"));
			}
			// Publishing happens inside the loop, so images before a failing one have already been
			// sent.
			createMaterialPublisher.publish(serverMessage);
		}
	}
}
