// Stand-in for JWebMP's @NgBootImportReferences (not served here): holds several @NgBootImportReference.
package com.jwebmp.core.base.angular.client.annotations.boot;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NgBootImportReferences
{
	NgBootImportReference[] value();
}
