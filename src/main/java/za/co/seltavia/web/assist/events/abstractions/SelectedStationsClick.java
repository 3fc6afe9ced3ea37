/*
 * Click handler that sends app.selectedStations as JSON through the json pipe and parses it into a
 * StationDetailsDTO array once DefaultClick has read the shared IDs.
 */
package za.co.seltavia.web.assist.events.abstractions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import za.co.uweassist.web.dto.StationDetailsDTO;

@SuppressWarnings("unchecked")
public class SelectedStationsClick<J extends SelectedStationsClick<J>> extends DefaultClick<J>
{
	protected StationDetailsDTO[] selectedStations;

	@Override
	protected void init()
	{
		if (getComponent() != null)
		{
			// Unlike the instruction, material and staff bindings, this one has no grid or
			// empty-list fallback; the expression reads app.selectedStations directly.
			getComponent().asAttributeBase().addAttribute("[attr.stations]", "app.selectedStations | json");
		}
		super.init();
	}

	public SelectedStationsClick()
	{
	}

	public SelectedStationsClick(IComponentHierarchyBase<?, ?> component)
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
						// A Jackson error is rethrown unchecked and fails the returned Uni.
						selectedStations = IJsonRepresentation.getObjectMapper()
								.readerFor(new TypeReference<StationDetailsDTO[]>() {})
								.readValue(getAttributeCI(call, "stations"));
					}
					catch (JsonProcessingException e)
					{
						throw new RuntimeException(e);
					}
					return Uni.createFrom().voidItem();
				});
	}
}
