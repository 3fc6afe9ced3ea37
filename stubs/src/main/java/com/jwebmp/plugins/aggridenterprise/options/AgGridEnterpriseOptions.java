// Stand-in for JWebMP's AgGridEnterpriseOptions (not served here): the AG Grid (enterprise) grid options bean, written to JSON by Jackson.
package com.jwebmp.plugins.aggridenterprise.options;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.jwebmp.plugins.aggrid.options.AgGridColumnDef;
import com.jwebmp.plugins.aggrid.options.GridStateOptions;
import com.jwebmp.plugins.aggrid.options.RowSelectionOptions;
import com.jwebmp.plugins.aggrid.options.enums.RowSelectionMode;
import com.jwebmp.plugins.aggrid.options.state.GridState;
import lombok.Getter;

import java.util.ArrayList;
import java.util.List;

@Getter
@JsonInclude(JsonInclude.Include.NON_NULL)
@SuppressWarnings("unchecked")
public class AgGridEnterpriseOptions<J extends AgGridEnterpriseOptions<J>>
{
	private final AgGridEnterpriseColumnDef defaultColDef = new AgGridEnterpriseColumnDef();
	private List<AgGridColumnDef<?>> columnDefs = new ArrayList<>();
	/**
	 * The names of the items of the grid's context menu, when set
	 */
	private List<String> contextMenuItems;
	private Boolean animateRows;
	private String chartThemeOverridesRaw;
	private Boolean enableCellTextSelection;
	private Boolean enableCharts;
	private Integer floatingFiltersHeight;
	private Boolean groupAllowUnbalanced;
	private Integer groupDefaultExpanded;
	private Boolean groupSuppressBlankHeader;
	private Boolean pagination;
	private Integer paginationPageSize;
	private Boolean paginationPageSizeSelector;
	private Boolean pivotMode;
	private Integer rowBuffer;
	private String rowDataRaw;
	private String rowGroupPanelShow;
	private Integer rowHeight;
	private RowSelectionOptions rowSelection;
	private Object sideBar;
	private Boolean skipHeaderOnAutoSize;
	private Boolean suppressAggFuncInHeader;
	private Boolean suppressAnimationFrame;
	private Boolean suppressColumnMoveAnimation;
	private Boolean suppressColumnVirtualisation;
	private Boolean suppressDragLeaveHidesColumns;
	private Boolean suppressPaginationPanel;
	private Integer cellFlashDuration;
	private GridStateOptions gridState;

	/**
	 * The row grouping options are on this bean itself
	 */
	public J configureRowGrouping()
	{
		return (J) this;
	}

	/**
	 * The row selection options are on this bean itself
	 */
	public J configureSelection()
	{
		return (J) this;
	}

	/**
	 * The rendering options are on this bean itself
	 */
	public J configureRendering()
	{
		return (J) this;
	}

	/**
	 * The grid state options, with an initial state, created on first use
	 */
	public GridStateOptions configureGridState()
	{
		if (gridState == null)
		{
			gridState = new GridStateOptions();
		}
		if (gridState.getInitialState() == null)
		{
			gridState.setInitialState(new GridState());
		}
		return gridState;
	}

	public J setColumnDefs(List<? extends AgGridColumnDef<?>> columnDefs)
	{
		this.columnDefs = new ArrayList<>(columnDefs);
		return (J) this;
	}

	public J setContextMenuItems(List<String> contextMenuItems)
	{
		this.contextMenuItems = contextMenuItems;
		return (J) this;
	}

	public J setRowSelection(RowSelectionMode mode)
	{
		this.rowSelection = new RowSelectionOptions().setMode(mode);
		return (J) this;
	}

	public J setAnimateRows(boolean animateRows)
	{
		this.animateRows = animateRows;
		return (J) this;
	}

	public J setChartThemeOverridesRaw(String chartThemeOverridesRaw)
	{
		this.chartThemeOverridesRaw = chartThemeOverridesRaw;
		return (J) this;
	}

	public J setEnableCellTextSelection(boolean enableCellTextSelection)
	{
		this.enableCellTextSelection = enableCellTextSelection;
		return (J) this;
	}

	public J setEnableCharts(boolean enableCharts)
	{
		this.enableCharts = enableCharts;
		return (J) this;
	}

	public J setFloatingFiltersHeight(int floatingFiltersHeight)
	{
		this.floatingFiltersHeight = floatingFiltersHeight;
		return (J) this;
	}

	public J setGroupAllowUnbalanced(boolean groupAllowUnbalanced)
	{
		this.groupAllowUnbalanced = groupAllowUnbalanced;
		return (J) this;
	}

	public J setGroupDefaultExpanded(int groupDefaultExpanded)
	{
		this.groupDefaultExpanded = groupDefaultExpanded;
		return (J) this;
	}

	public J setGroupSuppressBlankHeader(boolean groupSuppressBlankHeader)
	{
		this.groupSuppressBlankHeader = groupSuppressBlankHeader;
		return (J) this;
	}

	public J setPagination(boolean pagination)
	{
		this.pagination = pagination;
		return (J) this;
	}

	public J setPaginationPageSize(int paginationPageSize)
	{
		this.paginationPageSize = paginationPageSize;
		return (J) this;
	}

	public J setPaginationPageSizeSelector(boolean paginationPageSizeSelector)
	{
		this.paginationPageSizeSelector = paginationPageSizeSelector;
		return (J) this;
	}

	public J setPivotMode(boolean pivotMode)
	{
		this.pivotMode = pivotMode;
		return (J) this;
	}

	public J setRowBuffer(int rowBuffer)
	{
		this.rowBuffer = rowBuffer;
		return (J) this;
	}

	public J setRowDataRaw(String rowDataRaw)
	{
		this.rowDataRaw = rowDataRaw;
		return (J) this;
	}

	public J setRowGroupPanelShow(String rowGroupPanelShow)
	{
		this.rowGroupPanelShow = rowGroupPanelShow;
		return (J) this;
	}

	public J setRowHeight(int rowHeight)
	{
		this.rowHeight = rowHeight;
		return (J) this;
	}

	public J setRowSelection(RowSelectionOptions rowSelection)
	{
		this.rowSelection = rowSelection;
		return (J) this;
	}

	public J setSideBar(Object sideBar)
	{
		this.sideBar = sideBar;
		return (J) this;
	}

	public J setSkipHeaderOnAutoSize(boolean skipHeaderOnAutoSize)
	{
		this.skipHeaderOnAutoSize = skipHeaderOnAutoSize;
		return (J) this;
	}

	public J setSuppressAggFuncInHeader(boolean suppressAggFuncInHeader)
	{
		this.suppressAggFuncInHeader = suppressAggFuncInHeader;
		return (J) this;
	}

	public J setSuppressAnimationFrame(boolean suppressAnimationFrame)
	{
		this.suppressAnimationFrame = suppressAnimationFrame;
		return (J) this;
	}

	public J setSuppressColumnMoveAnimation(boolean suppressColumnMoveAnimation)
	{
		this.suppressColumnMoveAnimation = suppressColumnMoveAnimation;
		return (J) this;
	}

	public J setSuppressColumnVirtualisation(boolean suppressColumnVirtualisation)
	{
		this.suppressColumnVirtualisation = suppressColumnVirtualisation;
		return (J) this;
	}

	public J setSuppressDragLeaveHidesColumns(boolean suppressDragLeaveHidesColumns)
	{
		this.suppressDragLeaveHidesColumns = suppressDragLeaveHidesColumns;
		return (J) this;
	}

	public J setSuppressPaginationPanel(boolean suppressPaginationPanel)
	{
		this.suppressPaginationPanel = suppressPaginationPanel;
		return (J) this;
	}

	public J setCellFlashDuration(int cellFlashDuration)
	{
		this.cellFlashDuration = cellFlashDuration;
		return (J) this;
	}

	public J setGridState(GridStateOptions gridState)
	{
		this.gridState = gridState;
		return (J) this;
	}
}
