// Stand-in for JWebMP's AppUtils (not served here): the folder an application's web assets are written under, and writing an asset there.
package com.jwebmp.core.base.angular.client;

import com.guicedee.guicedinjection.properties.GlobalProperties;
import com.jwebmp.core.base.angular.client.annotations.angular.NgApp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AppUtils
{
	private static final Logger log = LogManager.getLogger(AppUtils.class);

	/**
	 * The setting WEB_APP_PATH when given, else java.io.tmpdir/jwebmp/&lt;app name&gt;
	 */
	public static File getAppPath(Class<?> app)
	{
		NgApp ngApp = app.getAnnotation(NgApp.class);
		String name = ngApp != null ? ngApp.value() : app.getSimpleName();
		String path = GlobalProperties.getSystemPropertyOrEnvironment("WEB_APP_PATH",
				new File(new File(System.getProperty("java.io.tmpdir"), "jwebmp"), name).getPath());
		File folder = new File(path);
		folder.mkdirs();
		return folder;
	}

	/**
	 * Writes the bytes to the named file under the application's folder, replacing it when overwrite is set
	 */
	public static void saveAsset(Class<?> app, ByteArrayInputStream contents, String name, boolean overwrite)
	{
		Path target = getAppPath(app).toPath().resolve(name).normalize();
		try
		{
			if (!overwrite && Files.exists(target))
			{
				return;
			}
			Files.createDirectories(target.getParent());
			Files.copy(contents, target, StandardCopyOption.REPLACE_EXISTING);
			log.info("Saved asset {}", target);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
