/*
 * Click handler that sends the component's allMonitors() result as JSON and parses it into a
 * MonitorDTO array once the base IDs are read.
 */
package za.co.seltavia.web.assist.events.abstractions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import za.co.uweassist.web.dto.MonitorDTO;

@SuppressWarnings("unchecked")
public class SelectedMonitorClick<J extends SelectedMonitorClick<J>> extends DefaultClick<J>
{
	protected MonitorDTO[] selectedMonitors;

	@Override
	protected void init()
	{
		if (getComponent() != null)
		{
			// Added before super.init, so this binding sits on the component alongside the shared
			// farm, shed and session bindings.
			getComponent().asAttributeBase().addAttribute("[attr.monitors]", "allMonitors() | json");
		}
		super.init();
	}

	public SelectedMonitorClick()
	{
	}

	public SelectedMonitorClick(IComponentHierarchyBase<?, ?> component)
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
						// Runs only when super.onClick completes. A Jackson error is rethrown
						// unchecked and fails the returned Uni.
						selectedMonitors = IJsonRepresentation.getObjectMapper()
								.readerFor(new TypeReference<MonitorDTO[]>() {})
								.readValue(getAttributeCI(call, "monitors"));
					}
					catch (JsonProcessingException e)
					{
						throw new RuntimeException(e);
					}
					return Uni.createFrom().voidItem();
				});
	}
}
