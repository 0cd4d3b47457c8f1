/*
 * Chooses a delimited parser by sniffing the input's first line. Up to 4096 bytes are read in one
 * call, and the first line in those bytes is lower-cased and matched whole against four header
 * patterns. The chosen parser gets a stream that replays those bytes ahead of the unread rest, so
 * parsing sees the complete input. An unrecognised line yields a NoopParser; null comes back only
 * when opening or reading fails.
 */
package net.sollatro.ctconverter.delimited;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DelimitedCTParserFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(DelimitedCTParserFactory.class);
    /**
     * The patterns are written in lower case because they are matched against the lower-cased
     * first line, and each must match that entire line.
     */
    private static final String NDFRT = "(n\\d{10})\\t([^\\t]*)\\t(\\[\\S*\\s*\\])";
    private static final String MEDRT = "(.*\\tn\\d+\\tmed-rt)";
    private static final String UNII = "name\\ttype\\tunii\\t(pt|display name)";
    private static final String SNOMED = "id\\teffectivetime\\tactive\\tmoduleid\\tconceptid\\tlanguagecode\\ttypeid\\tterm\\tcasesignificanceid";

    public static DelimitedCTParserFactory newInstance() {
        return new DelimitedCTParserFactory();
    }

    public AbstractDelimitedCTParser newDelimitedCTParser(File source, File destination) throws IOException {
        return newDelimitedCTParser(new FileInputStream(source), destination, source.getName());
    }

    public AbstractDelimitedCTParser newDelimitedCTParser(InputStream source, File destination) {
        return newDelimitedCTParser(source, destination, null);
    }

    public AbstractDelimitedCTParser newDelimitedCTParser(InputStream source, File destination, String name) {
        try {
            final int MAX_HEADER_LENGTH = 4096;
            byte[] headerData = new byte[MAX_HEADER_LENGTH];
            // A single read may return fewer than 4096 bytes, so only the first line within what
            // was read is tested.
            int read = source.read(headerData);
            AbstractDelimitedCTParser parser = test(new ByteArrayInputStream(headerData, 0, read), destination);
            if (parser != null) {
                // Chaining works because each setter returns the parser itself.
                parser.
                        setInput(new SequenceInputStream(new ByteArrayInputStream(headerData, 0, read), source)).
                        setInputName(name).
                        setOutput(destination);
            }
            return parser;
        } catch (IOException e) {
            LOGGER.error("Unable to reset stream!", e);
            try {
                // The source is closed only on failure; on success it passes to the returned
                // parser, which reads it during parse.
                source.close();
            } catch (Throwable t) {
                //quietly
            }
        }

        return null;
    }

    public AbstractDelimitedCTParser newDelimitedCTParser(Path sourcePath, File destination, String name) {
        try {
            return newDelimitedCTParser(Files.newInputStream(sourcePath), destination, name);
        } catch (IOException ioe) {
            LOGGER.error(ioe.getMessage());
        }
        return null;
    }

    private AbstractDelimitedCTParser test(InputStream source, File destination) {
        AbstractDelimitedCTParser parser;

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(source, StandardCharsets.UTF_8));
            String row = reader.readLine();
            // With no line at all, an empty string is tested; it matches no pattern and so leads
            // to a NoopParser.
            if (row == null) {
                row = "";
            }

            if (row.toLowerCase().matches(MEDRT)) {
                parser = new MEDRTCTParser();
            } else if (row.toLowerCase().matches(NDFRT)) {
                parser = new NDFRTCTParser();
            } else if (row.toLowerCase().matches(UNII)) {
                parser = new UNIICTParser();
            } else if (row.toLowerCase().matches(SNOMED)) {
                parser = new SNOMEDCTParser();
            } else {
                LOGGER.warn("Failed to find a valid parser, returning a NoopParser...");
                parser = new NoopParser();
            }

            return parser;
        } catch (IOException e) {
            // A null result makes the caller skip the setters and return null.
            LOGGER.error("Could not test file due to exception.", e);
            return null;
        }
    }
}
