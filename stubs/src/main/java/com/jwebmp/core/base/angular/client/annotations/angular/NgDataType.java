// Stand-in for JWebMP's @NgDataType (not served here): marks a client data type and the kind of type it is written as.
package com.jwebmp.core.base.angular.client.annotations.angular;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NgDataType
{
	DataTypeClass value() default DataTypeClass.Class;

	enum DataTypeClass
	{
		Class
	}
}
