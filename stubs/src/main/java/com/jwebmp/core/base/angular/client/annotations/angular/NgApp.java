// Stand-in for JWebMP's @NgApp (not served here): names the Angular application and its root component.
package com.jwebmp.core.base.angular.client.annotations.angular;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NgApp
{
	String value();
	Class<?> bootComponent();
}
