// Stand-in for JWebMP's @TsDependencies (not served here): holds several @TsDependency.
package com.jwebmp.core.base.angular.client.annotations.typescript;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TsDependencies
{
	TsDependency[] value();
}
