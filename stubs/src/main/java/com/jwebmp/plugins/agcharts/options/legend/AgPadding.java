// Stand-in for JWebMP's AgPadding (not served here): the chart padding option bean.
package com.jwebmp.plugins.agcharts.options.legend;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgPadding
{
	private Integer top;
	private Integer right;
	private Integer bottom;
	private Integer left;
}
