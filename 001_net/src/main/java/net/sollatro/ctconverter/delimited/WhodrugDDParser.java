/*
 * Reads a fixed-width WHODrug dictionary file line by line and, for each matching drug record,
 * writes a length-limited name together with the full name.
 */
package net.sollatro.ctconverter.delimited;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.lang3.StringUtils;

public class WhodrugDDParser extends AbstractWhodrugParser {

    private static final int MAX_CMDECOD_LENGTH = 200;

    public WhodrugDDParser(InputStream in, OutputStream out) {
        super(in, out);
    }

    @Override
    public void parse() throws IOException {

        String line = in.readLine();

        while (line != null) {

            // Only lines exactly 1530 characters long with "001" at positions 8 to 10 are used;
            // the name runs from column 30, with trailing whitespace stripped.
            if (line.length() == 1530 && line.substring(8, 11).equals("001")) {
                String drugName = StringUtils.stripEnd(line.substring(30), null);
                write(getTruncatedDrugName(drugName), drugName);
            }

            line = in.readLine();
        }
    }

    /**
     * Names over 200 characters are cut at 200 and then back to the last ';' inside, which is
     * kept; with a ';' at index 180 the result is the first 181 characters.
     */
    private static String getTruncatedDrugName(String drugName) {
        if (drugName.length() <= MAX_CMDECOD_LENGTH) {
            return drugName;
        }
        String result = drugName.substring(0, MAX_CMDECOD_LENGTH); // max length = 200
        int index = result.lastIndexOf(';');
        if (index == -1) {
            return result;
        }
        // this results in ending with a ';' character
        return result.substring(0, index + 1);
    }
}
