/*
 * Deletes the stored images of each selected material, one message per material. After the
 * inherited SelectedMaterialClick handling, it walks the selection and skips entries whose file
 * value is 0. For each remaining material it publishes a websocket message carrying that
 * material's id on the DeleteMaterialImageAction channel.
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
import za.co.seltavia.web.assist.events.abstractions.SelectedMaterialClick;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.web.dto.MaterialDTO;

@Log4j2
public class DeleteSelectedMaterialImagesEvent extends SelectedMaterialClick<DeleteSelectedMaterialImagesEvent>
{
	@Inject
	@Named("DeleteMaterialImageAction")
	private VertxEventPublisher<UWEServerMessage> deleteMaterialImagePublisher;

	public DeleteSelectedMaterialImagesEvent()
	{
		super();
	}

	public DeleteSelectedMaterialImagesEvent(IComponentHierarchyBase<?,?> component)
	{
		super(component);
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response)
				.chain(() -> {
					try
					{
						// An empty or null selection completes at once without publishing
						// anything.
						if (selectedMaterials == null || selectedMaterials.length == 0)
						{
							return Uni.createFrom()
									.voidItem();
						}
						int published = 0;
						for (MaterialDTO m : selectedMaterials)
						{
							try
							{
								// fileNum stays null when the material is null or its file value
								// cannot be converted. Such items are not skipped by the zero
								// check below.
								Integer fileNum = null;
								try
								{
									fileNum = m != null ? Integer.valueOf(m.getFile()) : null;
								}
								catch (Exception ignored)
								{
								}
								// Skip items with file == 0
								if (fileNum != null && fileNum == 0)
								{
									continue;
								}
								// Each publish carries only the current material's id under
								// materialId.
								UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);
								message.getData()
										.put("materialId", m.getId());
								deleteMaterialImagePublisher.publish(message);
								published++;
							}
							catch (Exception ex)
							{
								// A failure for one material, including a null entry, is logged
								// and the loop moves on to the next. One bad item does not stop
								// the rest.
								log.error("Error publishing DeleteMaterialImageAction for material {}", m != null ? m.getId() : null, ex);
							}
						}
						log.debug("Published delete events for {} material(s)", published);
						return Uni.createFrom()
								.voidItem();
					}
					catch (Exception e)
					{
						// An unexpected error outside the per-item handling fails the returned Uni
						// instead of being thrown.
						return Uni.createFrom()
								.failure(e);
					}
				});
	}
}
