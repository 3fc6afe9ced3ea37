/*
 * Click handler that sends the component's line() value as JSON and turns it into a single
 * PackingSessionLineDTO after the base IDs are read.
 */
package za.co.seltavia.web.assist.events.abstractions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import java.util.Map;

import za.co.uweassist.web.dto.session.PackingSessionLineDTO;

@SuppressWarnings("unchecked")
public class SelectedLineClick<J extends SelectedLineClick<J>> extends DefaultClick<J>
{
	protected PackingSessionLineDTO selectedLine;

	@Override
	protected void init()
	{
		if (getComponent() != null)
		{
			getComponent().asAttributeBase().addAttribute("[attr.line]", "line() | json");
		}
		super.init();
	}

	public SelectedLineClick()
	{
	}

	public SelectedLineClick(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response)
				.call(() -> {
					// The line can arrive in two forms. It may be a known attribute holding a JSON
					// string, which is parsed with a reader, or an unknown field already decoded
					// into a map, which is converted field by field. The attribute form is checked
					// first, using the exact key line.
					if (call
							.getAttributes()
							.containsKey("line"))
					{
						try
						{
							selectedLine = IJsonRepresentation.getObjectMapper()
									.readerFor(new TypeReference<PackingSessionLineDTO>() {})
									.readValue(getAttributeCI(call, "line"));
						}
						catch (JsonProcessingException e)
						{
							throw new RuntimeException(e);
						}
					}
					else if (call
							.getUnknownFields()
							.containsKey("line"))
					{
						Map<String, Object> lineMap = (Map<String, Object>) call.getUnknownFields()
								.get("line");
						selectedLine = IJsonRepresentation.getObjectMapper()
								.convertValue(lineMap, new TypeReference<PackingSessionLineDTO>() {});
					}
					// If neither form is present, selectedLine keeps whatever it held from an
					// earlier click.
					return Uni.createFrom().voidItem();
				});
	}
}
