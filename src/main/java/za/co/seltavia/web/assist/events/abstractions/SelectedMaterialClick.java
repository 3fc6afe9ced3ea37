/*
 * Click handler that sends the selected materials as JSON and parses them into a MaterialDTO array
 * after DefaultClick has filled the shared IDs.
 */
package za.co.seltavia.web.assist.events.abstractions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import lombok.extern.log4j.Log4j2;

import za.co.uweassist.web.dto.MaterialDTO;

@SuppressWarnings("unchecked")
@Log4j2
public class SelectedMaterialClick<J extends SelectedMaterialClick<J>> extends DefaultClick<J>
{

	protected MaterialDTO[] selectedMaterials;

	@Override
	protected void init()
	{
		if (getComponent() != null)
		{
			// Uses app.selectedMaterials when set, otherwise the grid rows from
			// params.api.getSelectedRows if that function exists, otherwise an empty list; with no
			// selection the attribute is [] and yields an empty array.
			getComponent().asAttributeBase()
					.addAttribute("[attr.materials]", "(app?.selectedMaterials || (params?.api?.getSelectedRows && params?.api?.getSelectedRows()) || []) | json");
		}
		super.init();
	}

	public SelectedMaterialClick()
	{
	}

	public SelectedMaterialClick(IComponentHierarchyBase<?, ?> component)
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
						selectedMaterials = IJsonRepresentation.getObjectMapper()
								.readerFor(new TypeReference<MaterialDTO[]>() {})
								.readValue(getAttributeCI(call, "materials"));
					}
					catch (JsonProcessingException e)
					{
						// A parse error becomes an unchecked exception that fails the Uni returned
						// to the caller.
						throw new RuntimeException(e);
					}
					return Uni.createFrom().voidItem();
				});
	}
}
