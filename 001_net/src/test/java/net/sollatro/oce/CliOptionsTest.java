/*
 * Checks how the CLI parses options on their own, and how the bootstrap client ends a run whose
 * option is invalid.
 */
package net.sollatro.oce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import net.sollatro.drawsome.cdisc.Dictionaries;
import net.sollatro.oce.model.DefineVersion;
import net.sollatro.oce.model.FormatType;
import net.sollatro.oce.model.StandardType;
import net.sollatro.oce.model.Terminologies;
import net.sollatro.oce.model.input.CliParameters;
import net.sollatro.oce.model.input.DefaultCliParameters;
import net.sollatro.oce.services.DaggerClients;
import net.sollatro.oce.services.JsonService;

class CliOptionsTest {

	@Test
	void parsesTheOptionsIntoCliParameters() {
		// Each option becomes a typed value. The comma list of sources becomes a list; format,
		// standard and define version become enums; threads becomes an integer. Terminology and
		// dictionary versions are looked up by their enum keys, and a bare --upload counts as
		// true.
		CliParameters parameters = DefaultCliParameters.parse(new String[]{
				"--source", "dm.xpt,ae.xpt", "--source-format", "xpt", "--standard", "SDTM", "--encoding", "gb2312",
				"--define-version", "2.1", "--threads", "4", "--sdtm-ct", "2024-03-29", "--meddra", "26.0", "--upload"},
				new JsonService());

		assertEquals(Arrays.asList("dm.xpt", "ae.xpt"), parameters.getSources().getValue());
		assertEquals(FormatType.XPT, parameters.getSourceFormat().getValue());
		assertEquals(StandardType.SDTM, parameters.getStandard().getValue());
		// GB2312 is read with its wider override.
		assertEquals("GBK", parameters.getEncoding().getValue().name());
		assertEquals(DefineVersion.DEFINE_21, parameters.getDefineVersion().getValue());
		assertEquals(4, parameters.getNumberOfThreads().getValue());
		assertEquals("2024-03-29", parameters.getTerminology(Terminologies.SDTM).getValue());
		assertEquals("26.0", parameters.getDictionary(Dictionaries.MEDDRA).getValue());
		assertTrue(parameters.isUpload().getValue());
		// An option that is not given stays absent, and help is false here.
		assertFalse(parameters.getReport().isPresent());
		assertFalse(parameters.help());
	}

	@Test
	void anUnknownEncodingEndsWithAMessageAndAnErrorCode() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// The encoding is rejected before any listing runs. The exit code is 1, the message naming
		// the allowed encodings goes to the error stream, and the output stream gets nothing, not
		// even JSON.
		int code = DaggerClients.create().bootstrapClient()
				.withStreams(new PrintStream(out, true), new PrintStream(err, true))
				.run("--list-configuration", "--encoding", "KOI8-R");

		assertEquals(1, code);
		assertTrue(err.toString(StandardCharsets.UTF_8).startsWith("Encoding must be one of UTF-8,"), err.toString(StandardCharsets.UTF_8));
		assertEquals("", out.toString(StandardCharsets.UTF_8));
	}
}
