/*
 * Runs the CLI client from DaggerClients with command-line arguments and reads the JSON it prints.
 * A stub server is started once for the class. Its port is given to the client configuration
 * through system properties before that configuration loads. Each test gets a new empty engine
 * folder, so files one test downloads never show up in another.
 */
package net.sollatro.oce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.typesafe.config.ConfigFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sollatro.oce.services.DaggerClients;
import net.sollatro.stubs.server.StubServer;

/**
 * List and download configuration through the CLI against the stand-in bucket.
 */
class CliConfigurationTest {
	private static StubServer server;

	@TempDir
	Path engineFolder;

	@BeforeAll
	static void startServer(@TempDir Path received) throws Exception {
		// Serves the files under ../stubs/server/data, a path taken from the working directory,
		// and stores what it receives in a temporary folder.
		server = new StubServer(new File("../stubs/server/data"), received.toFile());
		// The port that start returns is published as local.port. invalidateCaches then makes
		// Typesafe Config reload, so it sees these properties even if it was loaded earlier.
		System.setProperty("local.port", String.valueOf(server.start(0)));
		System.setProperty("pinnacle.software.segment", "false");
		ConfigFactory.invalidateCaches();
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	private JsonNode run(String... args) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A new client graph on each call, with standard output caught in a buffer. A non-zero
		// exit fails the test and shows the printed text, and only the result node is returned.
		int code = DaggerClients.create().bootstrapClient()
				.withStreams(new PrintStream(out, true), System.err)
				.run(args);
		String json = out.toString(StandardCharsets.UTF_8);
		assertEquals(0, code, json);
		return new ObjectMapper().readTree(json).get("result");
	}

	@Test
	void listsTheEnginesConfigsAndDictionariesOfTheBucket() throws Exception {
		JsonNode result = run("--list-configuration", "--engine-folder", engineFolder.toString());

		JsonNode engine = result.get("engines").get(0);
		assertEquals("FDA Validator Rules (1903.1)", engine.get("name").asText());
		assertEquals("FDA", engine.get("filter").asText());
		// configs is compared as the JSON text of the array, so the names and their order must
		// both match.
		assertEquals("[\"Define-XML 2.1 (FDA).xml\",\"SDTM-IG 3.3 (FDA).xml\"]", engine.get("configs").toString());
		JsonNode dictionary = result.get("dictionaries").get(0);
		assertEquals("SDTM", dictionary.get("name").asText());
		assertEquals("2024-03-29", dictionary.get("versions").get(0).asText());
	}

	@Test
	void downloadsTheConfigurationIntoTheEngineFolder() throws Exception {
		JsonNode result = run("--download-configuration", "--engine-folder", engineFolder.toString());

		assertEquals("1903.1", result.get("engine").asText());
		// Engine configs land under config/1903.1, dictionary files under config/data, and library
		// versions under versions/1903.1.
		assertTrue(engineFolder.resolve("config/1903.1/SDTM-IG 3.3 (FDA).xml").toFile().isFile());
		assertTrue(engineFolder.resolve("config/data/CDISC/SDTM/2024-03-29/SDTM Terminology.odm.xml").toFile().isFile());
		assertTrue(engineFolder.resolve("versions/1903.1/libs.properties").toFile().isFile());
	}

	@Test
	void refusesTheDownloadOnceThePeriodHasRunOut() throws Exception {
		// A program run of its own: the engines, and the check with them, load once per run.
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "-Dcli.expire.seconds=1",
				"-Dlocal.port=" + System.getProperty("local.port"), "-Dpinnacle.software.segment=false",
				Main.class.getName(), "--download-configuration", "--engine-folder", engineFolder.toString())
				.directory(engineFolder.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// Standard output is read to its end before waitFor and standard error is discarded, so
		// the child process cannot block on a full pipe.
		String json = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

		// The run must end with exit code 1 and the failure message in the JSON, and it must write
		// no config folder.
		assertEquals(1, process.waitFor(), json);
		assertTrue(json.contains("Expiration date check failed"), json);
		assertFalse(engineFolder.resolve("config").toFile().exists());
	}
}
