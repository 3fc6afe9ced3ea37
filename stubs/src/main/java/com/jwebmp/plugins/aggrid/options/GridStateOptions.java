// Stand-in for JWebMP's GridStateOptions (not served here): the grid's state options bean.
package com.jwebmp.plugins.aggrid.options;

import com.jwebmp.plugins.aggrid.options.state.GridState;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GridStateOptions
{
	private GridState initialState;
}
