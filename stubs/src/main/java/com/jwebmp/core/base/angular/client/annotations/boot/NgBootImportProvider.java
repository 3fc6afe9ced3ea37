// Stand-in for JWebMP's @NgBootImportProvider (not served here): a provider added when the application boots.
package com.jwebmp.core.base.angular.client.annotations.boot;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NgBootImportProvider
{
	String value();
}
