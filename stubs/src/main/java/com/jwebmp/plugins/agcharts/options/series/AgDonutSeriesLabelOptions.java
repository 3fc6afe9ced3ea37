// Stand-in for JWebMP's AgDonutSeriesLabelOptions (not served here): the donut series label option bean.
package com.jwebmp.plugins.agcharts.options.series;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgDonutSeriesLabelOptions
{
	private String color;
}
