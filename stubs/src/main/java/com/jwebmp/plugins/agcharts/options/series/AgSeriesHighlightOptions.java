// Stand-in for JWebMP's AgSeriesHighlightOptions (not served here): the series highlight option bean.
package com.jwebmp.plugins.agcharts.options.series;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgSeriesHighlightOptions
{
	private Double dimOpacity;
}
