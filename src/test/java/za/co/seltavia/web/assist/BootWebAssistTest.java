/*
 * Starts the program and checks that its HTTP server answers an unknown path with status 404.
 */
package za.co.seltavia.web.assist;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BootWebAssistTest
{
	@Test
	void mainStartsTheHttpServerOnWebPort() throws Exception
	{
		Program.start();
		assertEquals(404, Program.http("GET", "/no-such-page", null).status());
	}
}
