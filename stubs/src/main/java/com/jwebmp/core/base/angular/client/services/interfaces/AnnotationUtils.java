// Stand-in for JWebMP's AnnotationUtils (not served here): builds reference annotations at run time, to add to a component's configuration.
package com.jwebmp.core.base.angular.client.services.interfaces;

import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;

import java.lang.annotation.Annotation;

/**
 * Builds annotation instances at run time as anonymous classes; referenceOnly and direct are
 * always false and wrapValueInBraces always true, whatever the caller needs.
 */
@SuppressWarnings("ClassExplicitlyAnnotation")
public class AnnotationUtils
{
	public static NgComponentReference getNgComponentReference(Class<?> reference)
	{
		return new NgComponentReference()
		{
			@Override
			public Class<?>[] value()
			{
				return new Class<?>[]{reference};
			}

			@Override
			public boolean referenceOnly()
			{
				return false;
			}

			@Override
			public Class<? extends Annotation> annotationType()
			{
				return NgComponentReference.class;
			}
		};
	}

	public static NgImportModule getNgImportModule(String module)
	{
		return new NgImportModule()
		{
			@Override
			public String[] value()
			{
				return new String[]{module};
			}

			@Override
			public Class<? extends Annotation> annotationType()
			{
				return NgImportModule.class;
			}
		};
	}

	public static NgImportReference getNgImportReference(String value, String reference)
	{
		return new NgImportReference()
		{
			@Override
			public String value()
			{
				return value;
			}

			@Override
			public String reference()
			{
				return reference;
			}

			@Override
			public boolean direct()
			{
				return false;
			}

			@Override
			public boolean wrapValueInBraces()
			{
				return true;
			}

			@Override
			public Class<? extends Annotation> annotationType()
			{
				return NgImportReference.class;
			}
		};
	}
}
