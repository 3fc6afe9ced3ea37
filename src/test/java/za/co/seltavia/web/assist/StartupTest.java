/*
 * Checks the booted program through the Program test harness. It covers the keystore and IPv4
 * settings and the home page, a start with a bad webPort, and the single image fetch sent at
 * start. The rest drives the SaveImageToDistAssetsDirectory event-bus address. saveImage sends a
 * request and waits up to ten seconds for the reply, and assertFails expects that request to fail
 * with code 500. Program.mark returns a position in the log of sent messages, so that sentTo and
 * awaitSent only look at messages sent after that mark.
 */
package za.co.seltavia.web.assist;

import com.fasterxml.jackson.databind.JsonNode;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.angular.client.AppUtils;
import com.jwebmp.core.base.angular.implementations.AngularTSPostStartup;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.ReplyException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import za.co.uweassist.constants.actions.UWEServerMessage;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartupTest
{
	/**
	 * The event-bus address the image tests send their requests to.
	 */
	private static final String SAVE_IMAGE = "SaveImageToDistAssetsDirectory";

	@BeforeAll
	static void start() throws Exception
	{
		Program.start();
	}

	// J147: the keystore copy, the IPv4 stack, no app build, and the application's page options
	@Test
	void bootSetsKeystoreIpv4AndApplication() throws Exception
	{
		// new File throws NullPointerException if storeLocation is unset, so a boot that never set
		// it fails here before the assertion.
		File keystore = new File(System.getProperty("storeLocation"));
		String name = keystore.getName();
		assertTrue(keystore.isFile() && name.startsWith("uwelocal") && name.endsWith("jks"), keystore.getPath());
		assertEquals("true", System.getProperty("java.net.preferIPv4Stack"));
		assertFalse(AngularTSPostStartup.buildApp);
		String html = Program.http("GET", "/", null)
		                     .body();
		assertTrue(html.contains("<title>UWE Assist 2026</title>") && html.contains("<body style=\"height: 100%; width: 100%;\">"), html);
	}

	// J147: a non-numeric webPort stops the start before the keystore is published; main logs it and returns
	@Test
	void nonNumericWebPortStopsStartQuietly() throws Exception
	{
		// Both values are read before the bad start; webPort is restored in finally so that later
		// tests still reach the running server.
		String port = System.getProperty("webPort");
		String store = System.getProperty("storeLocation");
		System.setProperty("webPort", "eighty");
		try
		{
			BootWebAssist.main(new String[0]);
		}
		finally
		{
			System.setProperty("webPort", port);
		}
		// An unchanged storeLocation shows that the start stopped before it published a new
		// keystore path.
		assertEquals(store, System.getProperty("storeLocation"));
	}

	// J148: once at start, an empty server message
	@Test
	void startAsksForMaterialImagesOnce()
	{
		// Mark 0 covers every message since the start, so exactly one fetch proves it was asked
		// for once.
		List<JsonNode> fetches = Program.sentTo("MaterialsFetchImagesToWebClient", 0);
		assertEquals(1, fetches.size(), fetches.toString());
		JsonNode message = fetches.get(0);
		assertTrue(message.get("data")
		                  .isEmpty() && message.get("socketId")
		                                       .isNull() && !message.get("sendToGroup")
		                                                            .asBoolean(), message.toString());
	}

	/**
	 * Each key is put only when its argument is non-null, so passing null tests a message that
	 * lacks that key rather than one with a null value. The reply body is returned; a failed reply
	 * surfaces as ExecutionException from get, and no reply within ten seconds as
	 * TimeoutException.
	 */
	private static Object saveImage(String fileName, String imageData) throws Exception
	{
		UWEServerMessage message = new UWEServerMessage();
		if (fileName != null)
		{
			message.getData()
			       .put("fileName", fileName);
		}
		if (imageData != null)
		{
			message.getData()
			       .put("imageData", imageData);
		}
		return new VertxEventPublisher<UWEServerMessage>(Program.get(Vertx.class), SAVE_IMAGE).request(message)
		                                                                                      .toCompletionStage()
		                                                                                      .toCompletableFuture()
		                                                                                      .get(10, TimeUnit.SECONDS);
	}

	private static void assertFails(String fileName, String imageData)
	{
		// The consumer's failure reaches the caller as a ReplyException wrapped in
		// ExecutionException, and its code must be 500.
		ExecutionException error = assertThrows(ExecutionException.class, () -> saveImage(fileName, imageData));
		ReplyException reply = assertInstanceOf(ReplyException.class, error.getCause());
		assertEquals(500, reply.failureCode(), reply.getMessage());
	}

	// J146: the image is written where the web assets go and served from there, then the materials group is refreshed
	@Test
	void savedImageLandsInWebAssets() throws Exception
	{
		// A random name keeps runs from colliding with files left by earlier runs.
		String name = "assets/t6-" + UUID.randomUUID() + ".png";
		byte[] image = {(byte) 0x89, 'P', 'N', 'G', (byte) 0xff, 0, 1, 2};
		// The mark is taken before the save, so awaitSent below only accepts a refresh caused by
		// this save.
		int mark = Program.mark();
		assertEquals("success", saveImage(name, Base64.getEncoder()
		                                              .encodeToString(image)));
		Path saved = AppUtils.getAppPath(UweAssistApplication.class)
		                     .toPath()
		                     .resolve(name);
		// The bytes went through Base64 and back, so comparing byte for byte checks that the
		// decode is exact.
		assertArrayEquals(image, Files.readAllBytes(saved));
		try (InputStream served = URI.create("http://localhost:" + Program.port() + "/" + name)
		                             .toURL()
		                             .openStream())
		{
			assertArrayEquals(image, served.readAllBytes());
		}
		// After the file is deleted the server answers 404, which shows the earlier response was
		// read from the file on disk.
		Files.delete(saved);
		assertEquals(404, Program.http("GET", "/" + name, null)
		                         .status());
		JsonNode refresh = Program.awaitSent("MaterialsListDataFetch", mark);
		assertEquals("MaterialsListWebUpdates", refresh.get("groupName")
		                                               .asText());
		assertTrue(refresh.get("sendToGroup")
		                  .asBoolean());
	}

	// J146: names outside the assets folder fail (500) with no refresh; a name without image data, or no name, only refreshes
	@Test
	void badImageMessages() throws Exception
	{
		int mark = Program.mark();
		// The "../" prefix would resolve outside the assets folder; the next line tries an
		// absolute path instead.
		String escape = "../t6-" + UUID.randomUUID() + ".jpg";
		assertFails(escape, "AQI=");
		assertFails("/tmp/t6-absolute.jpg", "AQI=");
		// The rejected relative name must not have created a file next to the app path.
		assertFalse(AppUtils.getAppPath(UweAssistApplication.class)
		                    .toPath()
		                    .resolve(escape)
		                    .toFile()
		                    .exists());
		// Both rejected requests sent no refresh after the mark.
		assertTrue(Program.sentTo("MaterialsListDataFetch", mark)
		                  .isEmpty());
		// A name without image data still replies "success" but writes no file.
		assertEquals("success", saveImage("t6-no-data.jpg", null));
		assertFalse(AppUtils.getAppPath(UweAssistApplication.class)
		                    .toPath()
		                    .resolve("t6-no-data.jpg")
		                    .toFile()
		                    .exists());
		// That request still refreshes the materials group, and the test waits for it before the
		// last case.
		Program.awaitSent("MaterialsListDataFetch", mark);
		assertEquals("success", saveImage(null, null));
	}
}
