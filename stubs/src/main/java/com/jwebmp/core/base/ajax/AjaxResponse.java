// Stand-in for JWebMP's AjaxResponse (not served here): what goes back to the browser on the websocket: data per listener and storage writes.
package com.jwebmp.core.base.ajax;

import com.guicedee.services.jsonrepresentation.IJsonRepresentation;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;

@Getter
@SuppressWarnings("unchecked")
public class AjaxResponse<J extends AjaxResponse<J>>
{
	/** Data for each listener name */
	private final Map<String, Object> dataReturns = new LinkedHashMap<>();
	/** Entries the browser writes into its localStorage */
	private final Map<String, String> localStorage = new LinkedHashMap<>();

	public J addDataResponse(String listenerName, IJsonRepresentation<?> data)
	{
		dataReturns.put(listenerName, data);
		return (J) this;
	}
}
