// Stand-in for JWebMP's RowSelectionOptions (not served here): the grid's row selection option bean.
package com.jwebmp.plugins.aggrid.options;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.jwebmp.plugins.aggrid.options.enums.RowSelectionMode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RowSelectionOptions
{
	private RowSelectionMode mode;
	private Boolean checkboxes;
	/**
	 * A boolean, or the name of a component field holding one
	 */
	@Setter(lombok.AccessLevel.NONE)
	private Object enableClickSelection;

	public RowSelectionOptions setEnableClickSelection(boolean enableClickSelection)
	{
		this.enableClickSelection = enableClickSelection;
		return this;
	}

	public RowSelectionOptions setEnableClickSelection(String enableClickSelection)
	{
		this.enableClickSelection = enableClickSelection;
		return this;
	}
}
