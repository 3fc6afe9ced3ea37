// Stand-in for JWebMP's AgGridEnterpriseColumnDef (not served here): an AG Grid enterprise column definition bean, written to JSON by Jackson.
package com.jwebmp.plugins.aggridenterprise.options;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonValue;
import com.jwebmp.core.base.html.interfaces.GlobalChildren;
import com.jwebmp.plugins.aggrid.options.AgGridColumnDef;
import lombok.Getter;

import java.util.List;

@Getter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgGridEnterpriseColumnDef extends AgGridColumnDef<AgGridEnterpriseColumnDef>
{
	private String colId;
	private Boolean hide;
	private String aggFunc;
	private String aggFuncRaw;
	private String cellClass;
	private CellDataType cellDataType;
	private ChartDataType chartDataType;
	private List<? extends AgGridColumnDef<?>> children;
	private Boolean enableCellChangeFlash;
	private Boolean enablePivot;
	private Boolean enableRowGroup;
	private Boolean enableValue;
	private Boolean openByDefault;
	private Boolean pivot;
	private Boolean rowGroup;
	private String valueGetter;
	private String valueGetterRaw;
	private String suppressKeyboardEventRaw;

	public AgGridEnterpriseColumnDef()
	{
	}

	public AgGridEnterpriseColumnDef(String field, String headerName)
	{
		super(field, headerName);
	}

	public AgGridEnterpriseColumnDef setAggFunc(AggFunc aggFunc)
	{
		this.aggFunc = aggFunc.value();
		return this;
	}

	@Override
	public AgGridEnterpriseColumnDef setCellRenderer(GlobalChildren cellRenderer)
	{
		this.cellRenderer = cellRenderer;
		return this;
	}

	@Override
	public AgGridEnterpriseColumnDef setHeaderComponent(GlobalChildren headerComponent)
	{
		this.headerComponent = headerComponent;
		return this;
	}

	@Override
	public AgGridEnterpriseColumnDef setCheckboxSelection(boolean checkboxSelection)
	{
		this.checkboxSelection = checkboxSelection;
		return this;
	}

	@Override
	public AgGridEnterpriseColumnDef setHeaderCheckboxSelection(boolean headerCheckboxSelection)
	{
		this.headerCheckboxSelection = headerCheckboxSelection;
		return this;
	}

	@Override
	public AgGridEnterpriseColumnDef setFilter(boolean filter)
	{
		this.filter = filter;
		return this;
	}

	@Override
	public AgGridEnterpriseColumnDef setFlex(int flex)
	{
		this.flex = flex;
		return this;
	}

	@Override
	public AgGridEnterpriseColumnDef setMaxWidth(int maxWidth)
	{
		this.maxWidth = maxWidth;
		return this;
	}

	@Override
	public AgGridEnterpriseColumnDef setMinWidth(int minWidth)
	{
		this.minWidth = minWidth;
		return this;
	}

	@Override
	public AgGridEnterpriseColumnDef setPinned(String pinned)
	{
		this.pinned = pinned;
		return this;
	}

	@Override
	public AgGridEnterpriseColumnDef setResizable(boolean resizable)
	{
		this.resizable = resizable;
		return this;
	}

	@Override
	public AgGridEnterpriseColumnDef setSort(String sort)
	{
		this.sort = sort;
		return this;
	}

	@Override
	public AgGridEnterpriseColumnDef setSortable(boolean sortable)
	{
		this.sortable = sortable;
		return this;
	}

	@Override
	public AgGridEnterpriseColumnDef setValueFormatter(String valueFormatter)
	{
		this.valueFormatter = valueFormatter;
		return this;
	}

	public AgGridEnterpriseColumnDef setField(String field)
	{
		this.field = field;
		return this;
	}

	public AgGridEnterpriseColumnDef setHeaderName(String headerName)
	{
		this.headerName = headerName;
		return this;
	}

	public AgGridEnterpriseColumnDef setColId(String colId)
	{
		this.colId = colId;
		return this;
	}

	public AgGridEnterpriseColumnDef setHide(boolean hide)
	{
		this.hide = hide;
		return this;
	}

	public AgGridEnterpriseColumnDef setAggFunc(String aggFunc)
	{
		this.aggFunc = aggFunc;
		return this;
	}

	public AgGridEnterpriseColumnDef setAggFuncRaw(String aggFuncRaw)
	{
		this.aggFuncRaw = aggFuncRaw;
		return this;
	}

	public AgGridEnterpriseColumnDef setCellClass(String cellClass)
	{
		this.cellClass = cellClass;
		return this;
	}

	public AgGridEnterpriseColumnDef setCellDataType(CellDataType cellDataType)
	{
		this.cellDataType = cellDataType;
		return this;
	}

	public AgGridEnterpriseColumnDef setChartDataType(ChartDataType chartDataType)
	{
		this.chartDataType = chartDataType;
		return this;
	}

	public AgGridEnterpriseColumnDef setChildren(List<? extends AgGridColumnDef<?>> children)
	{
		this.children = children;
		return this;
	}

	public AgGridEnterpriseColumnDef setEnableCellChangeFlash(boolean enableCellChangeFlash)
	{
		this.enableCellChangeFlash = enableCellChangeFlash;
		return this;
	}

	public AgGridEnterpriseColumnDef setEnablePivot(boolean enablePivot)
	{
		this.enablePivot = enablePivot;
		return this;
	}

	public AgGridEnterpriseColumnDef setEnableRowGroup(boolean enableRowGroup)
	{
		this.enableRowGroup = enableRowGroup;
		return this;
	}

	public AgGridEnterpriseColumnDef setEnableValue(boolean enableValue)
	{
		this.enableValue = enableValue;
		return this;
	}

	public AgGridEnterpriseColumnDef setFilter(String filter)
	{
		this.filter = filter;
		return this;
	}

	public AgGridEnterpriseColumnDef setOpenByDefault(boolean openByDefault)
	{
		this.openByDefault = openByDefault;
		return this;
	}

	public AgGridEnterpriseColumnDef setPivot(boolean pivot)
	{
		this.pivot = pivot;
		return this;
	}

	public AgGridEnterpriseColumnDef setRowGroup(boolean rowGroup)
	{
		this.rowGroup = rowGroup;
		return this;
	}

	public AgGridEnterpriseColumnDef setValueGetter(String valueGetter)
	{
		this.valueGetter = valueGetter;
		return this;
	}

	public AgGridEnterpriseColumnDef setValueGetterRaw(String valueGetterRaw)
	{
		this.valueGetterRaw = valueGetterRaw;
		return this;
	}

	public AgGridEnterpriseColumnDef setSuppressKeyboardEventRaw(String suppressKeyboardEventRaw)
	{
		this.suppressKeyboardEventRaw = suppressKeyboardEventRaw;
		return this;
	}

	/**
	 * The aggregation functions of a value column
	 */
	public enum AggFunc
	{
		AVG,
		MAX,
		MIN,
		SUM;

		public String value()
		{
			return name().toLowerCase();
		}
	}

	/**
	 * The data type of a cell, as AG Grid names it
	 */
	public enum CellDataType
	{
		DATE("date"),
		DATE_STRING("dateString"),
		NUMBER("number");

		private final String value;

		CellDataType(String value)
		{
			this.value = value;
		}

		@JsonValue
		public String getValue()
		{
			return value;
		}
	}
}
