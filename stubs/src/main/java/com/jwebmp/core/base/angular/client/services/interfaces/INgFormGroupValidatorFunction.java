// Stand-in for JWebMP's INgFormGroupValidatorFunction (not served here): a form-group validator whose body is rendered as text.
package com.jwebmp.core.base.angular.client.services.interfaces;

public interface INgFormGroupValidatorFunction<J>
{
	default StringBuilder renderFields()
	{
		return new StringBuilder();
	}
}
