// Stand-in for JWebMP's INgDataType (not served here): a client data type and its decorators.
package com.jwebmp.core.base.angular.client.services.interfaces;

import java.util.ArrayList;
import java.util.List;

public interface INgDataType<J>
{
	default List<String> decorators()
	{
		return new ArrayList<>();
	}
}
