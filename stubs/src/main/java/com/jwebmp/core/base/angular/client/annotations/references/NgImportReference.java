// Stand-in for JWebMP's @NgImportReference (not served here): an import of a component.
package com.jwebmp.core.base.angular.client.annotations.references;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Repeatable(NgImportReferences.class)
public @interface NgImportReference
{
	String value();
	String reference();
	boolean direct() default false;
	boolean wrapValueInBraces() default true;
}
