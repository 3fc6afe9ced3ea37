// Stand-in for JWebMP's DynamicData (not served here): the list of data items a data service sends to the browser.
package com.jwebmp.core.base.angular.client;

import com.guicedee.services.jsonrepresentation.IJsonRepresentation;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class DynamicData implements IJsonRepresentation<DynamicData>
{
	private final List<Object> data = new ArrayList<>();

	public DynamicData addData(Object item)
	{
		data.add(item);
		return this;
	}
}
