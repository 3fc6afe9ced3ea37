/*
 * Click handler that sends the selected staff as JSON and parses them into a StaffDTO array after
 * the base IDs are read. The binding expression comes from an overridable method.
 */
package za.co.seltavia.web.assist.events.abstractions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import za.co.uweassist.web.dto.StaffDTO;

@SuppressWarnings("unchecked")
public class SelectedStaffClick<J extends SelectedStaffClick<J>> extends DefaultClick<J>
{
	protected StaffDTO[] selectedStaff;

	@Override
	protected void init()
	{
		if (getComponent() != null)
		{
			getComponent().asAttributeBase()
					.addAttribute("[attr.staff]", staffBindingExpression());
		}
		super.init();
	}

	/**
	 * Subclasses can override this to bind a different source. The default takes
	 * app.selectedStaffs, then the grid's selected rows if getSelectedRows exists, then an empty
	 * list.
	 */
	protected String staffBindingExpression()
	{
		return "(app?.selectedStaffs || (params?.api?.getSelectedRows && params?.api?.getSelectedRows()) || []) | json";
	}

	public SelectedStaffClick()
	{
	}

	public SelectedStaffClick(IComponentHierarchyBase<?, ?> component)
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
						// A parse failure is wrapped unchecked and fails the returned Uni.
						selectedStaff = IJsonRepresentation.getObjectMapper()
								.readerFor(new TypeReference<StaffDTO[]>() {})
								.readValue(getAttributeCI(call, "staff"));
					}
					catch (JsonProcessingException e)
					{
						throw new RuntimeException(e);
					}
					return Uni.createFrom().voidItem();
				});
	}
}
