// Stand-in for JWebMP's @NgImportReferences (not served here): holds several @NgImportReference.
package com.jwebmp.core.base.angular.client.annotations.references;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NgImportReferences
{
	NgImportReference[] value();
}
