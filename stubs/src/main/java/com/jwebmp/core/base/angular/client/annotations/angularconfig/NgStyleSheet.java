// Stand-in for JWebMP's @NgStyleSheet (not served here): names a style sheet of a component.
package com.jwebmp.core.base.angular.client.annotations.angularconfig;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NgStyleSheet
{
	String value();
}
