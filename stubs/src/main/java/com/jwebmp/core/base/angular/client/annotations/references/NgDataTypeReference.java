// Stand-in for JWebMP's @NgDataTypeReference (not served here): a reference to a data type.
package com.jwebmp.core.base.angular.client.annotations.references;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NgDataTypeReference
{
	Class<?> value();
}
