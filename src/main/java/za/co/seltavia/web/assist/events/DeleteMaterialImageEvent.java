/*
 * Handles a click that asks for each selected material's image to be deleted, publishing one
 * message per material with its materialId. The inherited selectedMaterials array is read inside
 * chain, after the superclass click handling completes, and a null or empty selection sends
 * nothing.
 */
package za.co.seltavia.web.assist.events;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import lombok.extern.log4j.Log4j2;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.SingleMaterialClick;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.web.dto.MaterialDTO;

@Log4j2
public class DeleteMaterialImageEvent extends SingleMaterialClick<DeleteMaterialImageEvent>
{
	/**
	 * Guice fills this field only for instances it creates or injects, using the publisher bound
	 * under this name.
	 */
	@Inject
	@Named("DeleteMaterialImageAction")
	private VertxEventPublisher<UWEServerMessage> deleteMaterialImagePublisher;


	public DeleteMaterialImageEvent()
	{
	}

	public DeleteMaterialImageEvent(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response).chain(() -> {
			try
			{
				if (selectedMaterials == null || selectedMaterials.length == 0)
				{
					return Uni.createFrom()
							.voidItem();
				}

				for (MaterialDTO m : selectedMaterials)
				{
					try
					{
						// A file value of 0 skips the material: for example, file 7 publishes its
						// id and file 0 sends nothing. A failure while converting or publishing is
						// logged, and the loop moves on to the next material.
						Integer fileNum = (m == null) ? null : Integer.valueOf(m.getFile());

						// Do not trigger delete when file is 0
						if (fileNum != null && fileNum == 0)
						{
							continue;
						}

						UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);
						message.getData()
								.put("materialId", m.getId());
						deleteMaterialImagePublisher.send(message);
					}
					catch (Exception e)
					{
						log.error("Error publishing DeleteMaterialImageAction for material {}", m == null ? null : m.getId(), e);
					}
				}
				return Uni.createFrom()
						.voidItem();
			}
			catch (Exception e)
			{
				return Uni.createFrom()
						.failure(e);
			}
		});
	}
}
