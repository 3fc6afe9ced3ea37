/*
 * Base for block clicks. init binds the blocks attribute to the app's selected blocks as JSON, and
 * onClick parses that attribute back into a BlockDTO array. The array is kept in selectedBlocks
 * for subclasses to read. Subclasses chain after super.onClick, so the field is filled before
 * their steps use it.
 */
package za.co.seltavia.web.assist.events.blocks;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import lombok.extern.log4j.Log4j2;

import za.co.seltavia.web.assist.events.abstractions.DefaultClick;
import za.co.uweassist.web.dto.BlockDTO;

@Log4j2
public class SelectedBlocksClick<J extends SelectedBlocksClick<J>>
		extends DefaultClick<J>
{

	/**
	 * Left unchanged when the attribute is absent, blank, undefined or null; no selection gives an
	 * empty array.
	 */
	protected BlockDTO[] selectedBlocks;

	@Override
	protected void init()
	{
		if (getComponent() != null)
		{
			// The || [] fallback makes no selection send [] rather than undefined.
			getComponent()
					.asAttributeBase()
					.addAttribute("[attr.blocks]", "(app.selectedBlocks || []) | json");
		}
		super.init();
	}

	public SelectedBlocksClick()
	{
	}

	public SelectedBlocksClick(IComponentHierarchyBase<?, ?> componentHierarchyBase)
	{
		super(componentHierarchyBase);
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response)
				.call(() -> {
					try
					{

						String blocksAttr = getAttributeCI(call, "blocks");

						if (blocksAttr != null &&
								!blocksAttr.isBlank() && !"undefined".equalsIgnoreCase(blocksAttr) &&
								!"null".equalsIgnoreCase(blocksAttr))
						{
							selectedBlocks = IJsonRepresentation.getObjectMapper()
									.readerFor(new TypeReference<BlockDTO[]>()
									{
									})
									.readValue(blocksAttr);
						}
					}
					catch (JsonProcessingException e)
					{
						log.error("Error parsing selected blocks", e);
						return Uni.createFrom()
								.failure(e);
					}

					return Uni.createFrom()
							.voidItem();

				});
	}

}
