/*
 * Starts the web application: it registers the injection module name, sets the Web Awesome theme
 * values, copies a bundled keystore to a temporary file and publishes its path as a system
 * property, then calls inject(). The constructor does all of this in order, so the system
 * properties are set before inject() runs and can be read by whatever injection starts. main wraps
 * construction and logs any Throwable instead of propagating it.
 */
package za.co.seltavia.web.assist;

import com.guicedee.client.IGuiceContext;
import com.guicedee.guicedinjection.GuiceContext;
import com.guicedee.guicedinjection.properties.GlobalProperties;
import com.jwebmp.core.base.angular.implementations.AngularTSPostStartup;
import com.jwebmp.core.utilities.regex.RegularExpressionsDTO;
import com.jwebmp.webawesome.components.WebAwesomePageConfigurator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;

public class BootWebAssist
{
    public BootWebAssist() throws Exception
    {
        IGuiceContext.registerModule("za.co.seltavia.webassist");
        Boolean          isLocal     = Boolean.valueOf(GlobalProperties.getSystemPropertyOrEnvironment("isLocal", "false"));
        // The static flag is cleared before inject() runs, so it is already false when startup
        // hooks execute.
        AngularTSPostStartup.buildApp = false;

        WebAwesomePageConfigurator.setThemePath("/webawesome/styles/themes/mellow.css");
        WebAwesomePageConfigurator.setBasePath("/webawesome/");
        WebAwesomePageConfigurator.setThemePalletName("wa-pallet-natural");
        WebAwesomePageConfigurator.setThemeClassName("wa-theme-mellow");
        WebAwesomePageConfigurator.setThemeBrandName("wa-brand-green");
        WebAwesomePageConfigurator.setFaKitCode("YOUR_FA_KIT_CODE");

        RegularExpressionsDTO dto = new RegularExpressionsDTO()
                .addDefaults()
                .addPasswordRegex(10, true, false, true, false);

        // Copy the bundled keystore to a temp file so it can be referenced by path
        File         tempFile     = File.createTempFile("uwelocal", "jks");
        // The copy is removed when the JVM exits normally; an abrupt kill leaves it behind.
        tempFile.deleteOnExit();
        try (InputStream resourceAsStream = getClass().getResourceAsStream("uwelocal.jks");
             FileOutputStream fos = new FileOutputStream(tempFile))
        {
            // When the resource is missing the temporary file stays empty, yet its path is still
            // published as storeLocation below.
            if (resourceAsStream != null)
            {
                IOUtils.copy(resourceAsStream, fos);
            }
        }
        String       resourcePath = tempFile.getCanonicalPath();

        // A non-numeric webPort value throws NumberFormatException here, which main catches and
        // logs.
        Integer webPort = Integer.parseInt(GlobalProperties.getSystemPropertyOrEnvironment("webPort", "8080"));

        System.setProperty("storeLocation", resourcePath);
        System.setProperty("java.net.preferIPv4Stack", "true");


        GuiceContext.instance()
                .inject();
    }


    public static void main(String[] args) throws Exception
    {
        try
        {
            IGuiceContext.registerModule("za.co.seltavia.webassist");
            new BootWebAssist();
        } catch (Throwable T)
        {
            // The error is only logged and main returns normally, so a failed start is not
            // rethrown.
            LogManager.getLogger("BootWeb")
                      .error("❌ Cannot start ", T);
        }
    }
}
