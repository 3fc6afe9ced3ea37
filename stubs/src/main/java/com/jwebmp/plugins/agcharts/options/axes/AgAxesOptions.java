// Stand-in for JWebMP's AgAxesOptions (not served here): the chart axes keyed by axis kind.
package com.jwebmp.plugins.agcharts.options.axes;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgAxesOptions
{
	private AgCategoryAxisOptions<?> category;
	private AgNumberAxisOptions<?> number;
}
