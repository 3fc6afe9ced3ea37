// Stand-in for JWebMP's @NgOnDestroy (not served here): code run when the component is destroyed.
package com.jwebmp.core.base.angular.client.annotations.functions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NgOnDestroy
{
	String value();
}
