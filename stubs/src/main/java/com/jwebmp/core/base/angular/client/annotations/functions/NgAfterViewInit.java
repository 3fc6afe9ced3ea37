// Stand-in for JWebMP's @NgAfterViewInit (not served here): code run after the view is initialised.
package com.jwebmp.core.base.angular.client.annotations.functions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NgAfterViewInit
{
	String value();
}
