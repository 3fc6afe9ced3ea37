// Stand-in for JWebMP's @NgImportProvider (not served here): a provider a component declares.
package com.jwebmp.core.base.angular.client.annotations.references;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NgImportProvider
{
	String value();
}
