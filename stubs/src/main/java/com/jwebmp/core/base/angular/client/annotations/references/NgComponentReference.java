// Stand-in for JWebMP's @NgComponentReference (not served here): a reference to another component, service or data type.
package com.jwebmp.core.base.angular.client.annotations.references;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Repeatable(NgComponentReferences.class)
public @interface NgComponentReference
{
	Class<?>[] value();
	boolean referenceOnly() default false;
}
