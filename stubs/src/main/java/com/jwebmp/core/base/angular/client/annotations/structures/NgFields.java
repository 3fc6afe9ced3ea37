// Stand-in for JWebMP's @NgFields (not served here): holds several @NgField.
package com.jwebmp.core.base.angular.client.annotations.structures;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NgFields
{
	NgField[] value();
}
