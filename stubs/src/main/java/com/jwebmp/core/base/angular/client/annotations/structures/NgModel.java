// Stand-in for JWebMP's @NgModel (not served here): a model bound to a form.
package com.jwebmp.core.base.angular.client.annotations.structures;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NgModel
{
	String value();
	String referenceName();
	Class<?> dataType();
	boolean mandatory() default false;
}
