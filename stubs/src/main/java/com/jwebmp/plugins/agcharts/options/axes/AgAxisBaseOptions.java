// Stand-in for JWebMP's AgAxisBaseOptions (not served here): the base of the chart axis option beans.
package com.jwebmp.plugins.agcharts.options.axes;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Getter;

@Getter
@JsonInclude(JsonInclude.Include.NON_NULL)
public abstract class AgAxisBaseOptions<J extends AgAxisBaseOptions<J>>
{
	protected String type;
}
