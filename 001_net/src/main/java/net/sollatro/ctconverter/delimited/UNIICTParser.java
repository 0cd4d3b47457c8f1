/*
 * Converts UNII rows into two-column output. The first row handed to parse is replaced by a fixed
 * "UNII","PT" header, and each later row yields its third and fourth fields. test accepts every
 * row, so all filtering happens in parse, where rows with fewer than four fields are logged and
 * turned into an empty string.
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

public class UNIICTParser extends AbstractDelimitedCTParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(UNIICTParser.class);

    /**
     * This is instance state, so one parser handles one input. It flips to false after the first
     * parse call, whatever that row contains.
     */
    private boolean header = true;
    private List<String> criteria = Arrays.asList("PT", "of");

    UNIICTParser() {
        super(Format.UNII);
    }

    private UNIICTParser(InputStream inputStream, String inputName, File output, AbstractDelimitedCTParser.Format format){
        super(format);

        setInput(inputStream);
        setOutput(output);

        if (inputName != null){
            setInputName(inputName);
        }
    }

    /**
     * A directory output keeps the UNII format and passes the input file name along; any other
     * output uses the OTHER format with no input name.
     */
    public static UNIICTParser newInstance(File input, File output) throws IOException {
        if(Files.isDirectory(output.toPath())) {
            return new UNIICTParser(Files.newInputStream(input.toPath()), input.getName(), output, Format.UNII);
        } else {
            return new UNIICTParser(Files.newInputStream(input.toPath()), null, output, Format.OTHER);
        }
    }

    @Override
    public boolean test(String[] row) {
        return true;
    }

    @Override
    public String parse(String[] row) throws IndexOutOfBoundsException {
        try {
            if(header) {
                header = false;
                return getHeader();
            } return parseAux(row);

        } catch (IndexOutOfBoundsException e) {
            LOGGER.warn("Ignoring UNII row due to improper format: '{}'", Arrays.toString(row));
            return "";
        }
    }

    private String getHeader(){
        return buildRow("UNII", "PT");
    }

    private String parseAux(String[] row){
        return buildRow(row[2], row[3]);
    }

}
