package za.co.uweassist.config;

/** Start-up settings shared by the services. */
public class BootConfigServer
{
	/** The name of the enterprise the program's farms belong to. */
	public static String applicationName = "UWEAssist";
}
