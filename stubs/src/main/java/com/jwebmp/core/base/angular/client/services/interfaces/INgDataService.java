// Stand-in for JWebMP's INgDataService (not served here): a websocket data service: data the browser asks for, and data it sends.
package com.jwebmp.core.base.angular.client.services.interfaces;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.DynamicData;

import java.util.ArrayList;
import java.util.List;

public interface INgDataService<J>
{
	default DynamicData getData(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return new DynamicData();
	}

	default void receiveData(AjaxCall<?> call, AjaxResponse<?> response)
	{
	}

	default List<String> methods()
	{
		return new ArrayList<>();
	}

	default String providedIn()
	{
		return "any";
	}
}
