/*
 * Click handler that sends the selected pack instructions as JSON and parses them into a
 * PackInstructionDTO array once the base IDs are read.
 */
package za.co.seltavia.web.assist.events.abstractions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import za.co.uweassist.web.dto.PackInstructionDTO;

@SuppressWarnings("unchecked")
public class SelectedInstructionsClick<J extends SelectedInstructionsClick<J>> extends DefaultClick<J>
{
	protected PackInstructionDTO[] selectedInstructions;

	@Override
	protected void init()
	{
		if (getComponent() != null)
		{
			// Prefers app.selectedInstructions, then the rows selected through params.api when
			// getSelectedRows exists, and otherwise falls back to an empty list; with neither
			// source the attribute is [] and parses to a zero-length array.
			getComponent().asAttributeBase()
					.addAttribute("[attr.instructions]", "(app?.selectedInstructions || (params?.api?.getSelectedRows && params?.api?.getSelectedRows()) || []) | json");
		}
		super.init();
	}

	public SelectedInstructionsClick()
	{
	}

	public SelectedInstructionsClick(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response)
				.call(() -> {
					try
					{
						selectedInstructions = IJsonRepresentation.getObjectMapper()
								.readerFor(new TypeReference<PackInstructionDTO[]>() {})
								.readValue(getAttributeCI(call, "instructions"));
					}
					catch (JsonProcessingException e)
					{
						// A malformed payload fails the returned Uni with an unchecked exception
						// wrapping the Jackson error.
						throw new RuntimeException(e);
					}
					return Uni.createFrom().voidItem();
				});
	}
}
