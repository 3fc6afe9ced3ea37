// Stand-in for JWebMP's INgComponent (not served here): an Angular component; its host bindings, providers and styles.
package com.jwebmp.core.base.angular.client.services.interfaces;

import java.util.ArrayList;
import java.util.List;

public interface INgComponent<J>
{
	default List<String> host()
	{
		return new ArrayList<>();
	}

	default List<String> providers()
	{
		return new ArrayList<>();
	}

	default List<String> styles()
	{
		return new ArrayList<>();
	}
}
