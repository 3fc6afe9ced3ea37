// Stand-in for JWebMP's AgNavigatorOptions (not served here): the chart navigator option bean.
package com.jwebmp.plugins.agcharts.options.navigator;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgNavigatorOptions
{
	private Boolean enabled;
}
