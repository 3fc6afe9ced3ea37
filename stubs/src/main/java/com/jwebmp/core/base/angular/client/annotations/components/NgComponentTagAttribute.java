// Stand-in for JWebMP's @NgComponentTagAttribute (not served here): an attribute put on the component's tag.
package com.jwebmp.core.base.angular.client.annotations.components;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NgComponentTagAttribute
{
	String key();
	String value();
}
