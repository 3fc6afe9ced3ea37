// Stand-in for JWebMP's AgGridColumnDef (not served here): an AG Grid column definition bean, written to JSON by Jackson.
package com.jwebmp.plugins.aggrid.options;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonValue;
import com.jwebmp.core.base.html.interfaces.GlobalChildren;
import lombok.AccessLevel;
import lombok.Getter;

@Getter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgGridColumnDef<J>
{
	protected String field;
	protected String headerName;
	@Getter(AccessLevel.NONE)
	protected GlobalChildren cellRenderer;
	@Getter(AccessLevel.NONE)
	protected GlobalChildren headerComponent;
	protected Boolean checkboxSelection;
	protected Boolean headerCheckboxSelection;
	/**
	 * A boolean, or the name of an AG Grid filter
	 */
	protected Object filter;
	protected Integer flex;
	protected Integer maxWidth;
	protected Integer minWidth;
	protected String pinned;
	protected Boolean resizable;
	protected String sort;
	protected Boolean sortable;
	protected String valueFormatter;

	public AgGridColumnDef()
	{
	}

	public AgGridColumnDef(String field, String headerName)
	{
		this.field = field;
		this.headerName = headerName;
	}

	/**
	 * The renderer component, named by its class as the page's script knows it
	 */
	public String getCellRenderer()
	{
		return cellRenderer == null ? null : cellRenderer.getClass().getSimpleName();
	}

	public String getHeaderComponent()
	{
		return headerComponent == null ? null : headerComponent.getClass().getSimpleName();
	}

	public AgGridColumnDef<J> setCellRenderer(GlobalChildren cellRenderer)
	{
		this.cellRenderer = cellRenderer;
		return this;
	}

	public AgGridColumnDef<J> setHeaderComponent(GlobalChildren headerComponent)
	{
		this.headerComponent = headerComponent;
		return this;
	}

	public AgGridColumnDef<J> setCheckboxSelection(boolean checkboxSelection)
	{
		this.checkboxSelection = checkboxSelection;
		return this;
	}

	public AgGridColumnDef<J> setHeaderCheckboxSelection(boolean headerCheckboxSelection)
	{
		this.headerCheckboxSelection = headerCheckboxSelection;
		return this;
	}

	public AgGridColumnDef<J> setFilter(boolean filter)
	{
		this.filter = filter;
		return this;
	}

	public AgGridColumnDef<J> setFlex(int flex)
	{
		this.flex = flex;
		return this;
	}

	public AgGridColumnDef<J> setMaxWidth(int maxWidth)
	{
		this.maxWidth = maxWidth;
		return this;
	}

	public AgGridColumnDef<J> setMinWidth(int minWidth)
	{
		this.minWidth = minWidth;
		return this;
	}

	public AgGridColumnDef<J> setPinned(String pinned)
	{
		this.pinned = pinned;
		return this;
	}

	public AgGridColumnDef<J> setResizable(boolean resizable)
	{
		this.resizable = resizable;
		return this;
	}

	public AgGridColumnDef<J> setSort(String sort)
	{
		this.sort = sort;
		return this;
	}

	public AgGridColumnDef<J> setSortable(boolean sortable)
	{
		this.sortable = sortable;
		return this;
	}

	public AgGridColumnDef<J> setValueFormatter(String valueFormatter)
	{
		this.valueFormatter = valueFormatter;
		return this;
	}

	/**
	 * How integrated charts use a column
	 */
	public enum ChartDataType
	{
		CATEGORY,
		SERIES,
		TIME;

		@JsonValue
		public String value()
		{
			return name().toLowerCase();
		}
	}
}
