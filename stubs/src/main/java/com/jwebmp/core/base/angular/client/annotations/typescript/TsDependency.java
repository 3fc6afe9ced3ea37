// Stand-in for JWebMP's @TsDependency (not served here): a package the client build depends on.
package com.jwebmp.core.base.angular.client.annotations.typescript;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Repeatable(TsDependencies.class)
public @interface TsDependency
{
	String value();
	String version();
}
