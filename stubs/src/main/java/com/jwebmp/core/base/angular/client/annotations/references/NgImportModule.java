// Stand-in for JWebMP's @NgImportModule (not served here): Angular modules a component imports.
package com.jwebmp.core.base.angular.client.annotations.references;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Repeatable(NgImportModules.class)
public @interface NgImportModule
{
	String[] value();
}
