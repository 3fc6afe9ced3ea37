// Stand-in for JWebMP's AjaxCall (not served here): the data a browser sends on the websocket with an event or data request.
package com.jwebmp.core.base.ajax;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AjaxCall<J extends AjaxCall<J>>
{
	/** Attributes of the element the event came from */
	private Map<String, String> attributes = new LinkedHashMap<>();
	/** Query parameters of the page */
	private Map<String, String> parameters = new LinkedHashMap<>();
	private Map<String, String> localStorage = new LinkedHashMap<>();
	private Map<String, String> sessionStorage = new LinkedHashMap<>();
	private List<Object> history = new ArrayList<>();
	/** Every other field of the JSON message */
	private Map<String, Object> unknownFields = new LinkedHashMap<>();

	public String getAttribute(String name)
	{
		return attributes == null ? null : attributes.get(name);
	}

	@JsonAnySetter
	public void setUnknownField(String name, Object value)
	{
		unknownFields.put(name, value);
	}

	@JsonAnyGetter
	public Map<String, Object> getUnknownFields()
	{
		return unknownFields;
	}
}
