/*
 * Filters and reshapes MEDRT delimited rows for the shared delimited conversion. test keeps rows
 * whose first field carries one of the bracketed class tags, and parse writes the second field
 * together with the name text of the first field. Rows too short for the fields being read are
 * logged through bomb and dropped, with test returning false and parse returning an empty string.
 */
package net.sollatro.ctconverter.delimited;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MEDRTCTParser extends AbstractDelimitedCTParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(MEDRTCTParser.class);

    /**
     * These tags are matched as substrings anywhere in row[0], not only as a suffix, and a null
     * field is treated as empty.
     */
    private String[] criteria = {"[MoA]", "[PE]", "[TC]", "[EPC]", "[Chemical/Ingredient]"};

    MEDRTCTParser(){
        super(Format.MEDRT);
    }

    private MEDRTCTParser(InputStream inputStream, String inputName, File output, AbstractDelimitedCTParser.Format format){
        super(format);

        setInput(inputStream);
        setOutput(output);

        if (inputName != null){
            setInputName(inputName);
        }
    }

    /**
     * A directory output keeps the MEDRT format and passes the input file name along; any other
     * output uses the OTHER format with no input name.
     */
    public static MEDRTCTParser newInstance(File input, File output) throws IOException {
        if(Files.isDirectory(output.toPath())) {
            return new MEDRTCTParser(Files.newInputStream(input.toPath()), input.getName(), output, Format.MEDRT);
        } else {
            return new MEDRTCTParser(Files.newInputStream(input.toPath()), null, output, Format.OTHER);
        }
    }

    @Override
    public boolean test(String[] row) {
        try {
            return StringUtils.containsAny(StringUtils.defaultString(row[0]), criteria);
        } catch (IndexOutOfBoundsException e) {
            bomb(row);
            return false;
        }
    }

    @Override
    public String parse(String[] row) {
        try {
            // The name is cut just before the last '[', so "Aspirin [Chemical/Ingredient]" becomes
            // "Aspirin " with its trailing space kept.
            return buildRow(row[1], StringUtils.substring(row[0], 0, StringUtils.lastIndexOf(row[0], "[")));
        } catch (IndexOutOfBoundsException e) {
            bomb(row);
            return "";
        }
    }

    private void bomb(String[] row)
    {
        LOGGER.warn("Ignoring MEDRT row due to improper format: '{}'.", Arrays.toString(row));
    }
}
