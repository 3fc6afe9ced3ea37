package za.co.seltavia.web.assist;

import org.junit.jupiter.api.Test;

import java.net.HttpURLConnection;
import java.net.URI;

import static org.junit.jupiter.api.Assertions.assertTrue;

class BootWebAssistTest
{
	@Test
	void mainStartsTheHttpServerOnWebPort() throws Exception
	{
		String port = System.getProperty("webPort", "18080");
		System.setProperty("webPort", port);
		BootWebAssist.main(new String[0]);
		HttpURLConnection connection = (HttpURLConnection) URI.create("http://localhost:" + port + "/").toURL().openConnection();
		assertTrue(connection.getResponseCode() > 0);
	}
}
