/*
 * Click handler that sends the component's server() value as JSON and reads it back as one
 * ServerDTO rather than an array, after the shared IDs are set.
 */
package za.co.seltavia.web.assist.events.abstractions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import za.co.uweassist.web.dto.ServerDTO;

@SuppressWarnings("unchecked")
public class SelectedServerClick<J extends SelectedServerClick<J>> extends DefaultClick<J>
{
	protected ServerDTO selectedServer;

	@Override
	protected void init()
	{
		if (getComponent() != null)
		{
			getComponent().asAttributeBase()
					.addAttribute("[attr.server]", "server() | json");
		}
		super.init();
	}

	public SelectedServerClick()
	{
	}

	public SelectedServerClick(IComponentHierarchyBase<?, ?> component)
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
						// The TypeReference names a single object, so the bound JSON is read as
						// one ServerDTO. Malformed text, or a shape Jackson cannot map, raises a
						// JsonProcessingException that is rethrown unchecked and fails the
						// returned Uni.
						selectedServer = IJsonRepresentation.getObjectMapper()
								.readerFor(new TypeReference<ServerDTO>() {})
								.readValue(getAttributeCI(call, "server"));
					}
					catch (JsonProcessingException e)
					{
						throw new RuntimeException(e);
					}
					return Uni.createFrom().voidItem();
				});
	}
}
