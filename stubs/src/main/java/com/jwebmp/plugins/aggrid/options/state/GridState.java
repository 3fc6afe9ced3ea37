// Stand-in for JWebMP's GridState (not served here): the grid state bean.
package com.jwebmp.plugins.aggrid.options.state;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GridState
{
	private FilterState filter;
}
