// Stand-in for JWebMP's @NgInputs (not served here): holds several @NgInput.
package com.jwebmp.core.base.angular.client.annotations.components;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NgInputs
{
	NgInput[] value();
}
