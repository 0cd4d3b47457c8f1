/*
 * Filters and reshapes NDFRT delimited rows for the shared delimited conversion. test keeps rows
 * whose third field is exactly one of five bracketed class tags, and parse passes the first and
 * second fields to buildRow. Rows too short for the fields being read are logged through bomb and
 * dropped, with test returning false and parse returning an empty string.
 */
package net.sollatro.ctconverter.delimited;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NDFRTCTParser extends AbstractDelimitedCTParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(NDFRTCTParser.class);

    /**
     * Checked with List.contains, so a tag must equal the whole field, brackets and case included;
     * a field such as "x [MoA]" does not match.
     */
    private List<String> criteria =
            Arrays.asList("[MoA]",
                          "[PE]",
                          "[TC]",
                          "[EPC]",
                          "[Chemical/Ingredient]");

    NDFRTCTParser() {
        super(Format.NDFRT);
    }

    private NDFRTCTParser(InputStream inputStream,
                          String inputName,
                          File output,
                          AbstractDelimitedCTParser.Format format) {

        super(format);

        setInput(inputStream);
        setOutput(output);

        if (inputName != null){
            setInputName(inputName);
        }

    }

    /**
     * A directory output keeps the NDFRT format and passes the input file name along; any other
     * output uses the OTHER format with no input name.
     */
    public static NDFRTCTParser newInstance(File input, File output) throws IOException {
        if(Files.isDirectory(output.toPath())) {
            return new NDFRTCTParser(Files.newInputStream(input.toPath()), input.getName(), output, Format.NDFRT);
        } else {
            return new NDFRTCTParser(Files.newInputStream(input.toPath()), null, output, Format.OTHER);
        }
    }

    @Override
    public boolean test(String[] row) {
        try {
            return criteria.contains(row[2]);
        } catch (IndexOutOfBoundsException e) {
            bomb(row);
            return false;
        }
    }

    @Override
    public String parse(String[] row) {
        try {
            return buildRow(row[0], row[1]);
        } catch (IndexOutOfBoundsException e) {
            bomb(row);
            return "";
        }
    }

    private void bomb(String[] row)
    {
        LOGGER.warn("Ignoring NDFRT row due to improper format: '{}'.", Arrays.toString(row));
    }
}
