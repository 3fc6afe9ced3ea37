/*
 * Click handler that also sends the graders from app.selectedGraders, serialized by the json pipe,
 * and parses them into a GraderDTO array after the base IDs are read.
 */
package za.co.seltavia.web.assist.events.abstractions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import za.co.uweassist.web.dto.GraderDTO;

@SuppressWarnings("unchecked")
public class SelectedGradersClick<J extends SelectedGradersClick<J>> extends DefaultClick<J>
{
	protected GraderDTO[] selectedGraders;

	@Override
	protected void init()
	{
		if (getComponent() != null)
		{
			getComponent().asAttributeBase().addAttribute("[attr.graders]", "app.selectedGraders | json");
		}
		super.init();
	}

	public SelectedGradersClick()
	{
	}

	public SelectedGradersClick(IComponentHierarchyBase<?, ?> component)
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
						// Runs only after super.onClick succeeds. A JSON error is rethrown
						// unchecked, which fails the returned Uni downstream of the base class's
						// failure logging, so that error is not logged there.
						selectedGraders = IJsonRepresentation.getObjectMapper()
								.readerFor(new TypeReference<GraderDTO[]>() {})
								.readValue(getAttributeCI(call, "graders"));
					}
					catch (JsonProcessingException e)
					{
						throw new RuntimeException(e);
					}
					return Uni.createFrom().voidItem();
				});
	}
}
