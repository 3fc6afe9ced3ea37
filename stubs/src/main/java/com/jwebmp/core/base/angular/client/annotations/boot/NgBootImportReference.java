// Stand-in for JWebMP's @NgBootImportReference (not served here): an import added to the boot file.
package com.jwebmp.core.base.angular.client.annotations.boot;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Repeatable(NgBootImportReferences.class)
public @interface NgBootImportReference
{
	String value();
	String reference();
	boolean direct() default false;
}
