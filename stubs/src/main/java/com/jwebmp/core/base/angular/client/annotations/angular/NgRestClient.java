// Stand-in for JWebMP's @NgRestClient (not served here): a client for one REST path, its method and response type.
package com.jwebmp.core.base.angular.client.annotations.angular;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NgRestClient
{
	String url();

	HttpMethod method() default HttpMethod.GET;

	Class<?> responseType();

	boolean responseArray() default false;

	boolean fetchOnCreate() default false;

	enum HttpMethod
	{
		GET,
		POST
	}
}
