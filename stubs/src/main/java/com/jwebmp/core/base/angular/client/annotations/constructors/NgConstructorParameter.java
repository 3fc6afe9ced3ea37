// Stand-in for JWebMP's @NgConstructorParameter (not served here): a constructor parameter.
package com.jwebmp.core.base.angular.client.annotations.constructors;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Repeatable(NgConstructorParameters.class)
public @interface NgConstructorParameter
{
	String value();
}
