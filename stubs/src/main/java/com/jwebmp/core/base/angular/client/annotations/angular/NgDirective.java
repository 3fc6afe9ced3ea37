// Stand-in for JWebMP's @NgDirective (not served here): marks an Angular directive and gives its selector.
package com.jwebmp.core.base.angular.client.annotations.angular;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NgDirective
{
	String value();
}
