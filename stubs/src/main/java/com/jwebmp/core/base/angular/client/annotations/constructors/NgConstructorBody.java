// Stand-in for JWebMP's @NgConstructorBody (not served here): statements added to the constructor.
package com.jwebmp.core.base.angular.client.annotations.constructors;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Repeatable(NgConstructorBodys.class)
public @interface NgConstructorBody
{
	String[] value();
}
