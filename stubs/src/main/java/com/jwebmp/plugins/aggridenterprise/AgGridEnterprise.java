// Stand-in for JWebMP's AgGridEnterprise (not served here): an ag-grid-angular element that renders its grid options as JSON.
package com.jwebmp.plugins.aggridenterprise;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.html.HtmlElement;
import com.jwebmp.plugins.aggrid.options.AgGridColumnDef;
import com.jwebmp.plugins.aggridenterprise.charts.CreateRangeChartParams;
import com.jwebmp.plugins.aggridenterprise.options.AgGridEnterpriseOptions;
import lombok.Getter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class AgGridEnterprise<J extends AgGridEnterprise<J>> extends HtmlElement<J>
{
	private final AgGridEnterpriseOptions<?> options = new AgGridEnterpriseOptions<>();
	/**
	 * Attributes that replace the element's own ones when it is rendered
	 */
	@Getter
	private final Map<String, String> overrideAttributes = new LinkedHashMap<>();
	private final List<CreateRangeChartParams> rangeCharts = new ArrayList<>();

	public AgGridEnterprise()
	{
		super("ag-grid-angular");
	}

	public AgGridEnterprise(String id)
	{
		this();
		setID(id);
	}

	public AgGridEnterpriseOptions<?> getOptions()
	{
		return options;
	}

	/**
	 * The grid's rows when the server supplies them; null when the page binds them itself
	 */
	public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData()
	{
		return null;
	}

	/**
	 * The row field that tells rows apart
	 */
	public String getRowIdFieldName()
	{
		return "id";
	}

	/**
	 * Script statements run when a row is selected; a new list that callers may add to
	 */
	public List<String> onRowSelectJS()
	{
		return new ArrayList<>();
	}

	public J addColumnDef(AgGridColumnDef<?> columnDef)
	{
		getOptions().getColumnDefs().add(columnDef);
		return (J) this;
	}

	public J configureUserFeaturedContextMenu()
	{
		getOptions().setContextMenuItems(List.of("copy", "copyWithHeaders", "export", "chartRange"));
		return (J) this;
	}

	public J createRangeChart(CreateRangeChartParams params)
	{
		rangeCharts.add(params);
		return (J) this;
	}

	public J removeAttribute(String name)
	{
		getAttributes().remove(name);
		return (J) this;
	}

	public J setWidth(String width)
	{
		return addStyle("width", width);
	}

	@Override
	public String toHtml()
	{
		getAttributes().putAll(overrideAttributes);
		addAttribute("rowIdField", getRowIdFieldName());
		try
		{
			addAttribute("gridOptions", IJsonRepresentation.getObjectMapper().writeValueAsString(getOptions()));
			Collection<?> rows = fetchData();
			if (rows != null)
			{
				addAttribute("rowData", IJsonRepresentation.getObjectMapper().writeValueAsString(rows));
			}
			if (!rangeCharts.isEmpty())
			{
				addAttribute("rangeCharts", IJsonRepresentation.getObjectMapper().writeValueAsString(rangeCharts));
			}
		}
		catch (JsonProcessingException e)
		{
			throw new IllegalStateException("Grid options cannot be written as JSON", e);
		}
		return super.toHtml();
	}
}
