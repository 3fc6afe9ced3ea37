// Stand-in for JWebMP's FilterState (not served here): the grid's filter state bean.
package com.jwebmp.plugins.aggrid.options.state;

import java.util.Map;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FilterState
{
	private Map<String, Object> filterModel;
}
