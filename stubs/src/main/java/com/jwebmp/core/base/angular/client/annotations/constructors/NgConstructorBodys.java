// Stand-in for JWebMP's @NgConstructorBodys (not served here): holds several @NgConstructorBody.
package com.jwebmp.core.base.angular.client.annotations.constructors;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NgConstructorBodys
{
	NgConstructorBody[] value();
}
