/*
 * Reads fixed-width WHODrug INA lines and writes a code and its text for each line that is exactly
 * 118 characters long, skipping all other lines.
 */
package net.sollatro.ctconverter.delimited;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.lang3.StringUtils;

public class WhodrugINAParser extends AbstractWhodrugParser {

    public WhodrugINAParser(InputStream in, OutputStream out) {
        super(in, out);
    }

    @Override
    public void parse() throws IOException {

        String line = in.readLine();

        while (line != null) {

            if (line.length() == 118) {

                // The code is columns 0 to 6 and the text is columns 8 to 117, each with trailing
                // whitespace stripped; column 7 is never read.
                String CMDECOD = StringUtils.stripEnd(line.substring(0 , 7), null);
                String CMDECODTXT = StringUtils.stripEnd(line.substring(8, 118), null);

                write(CMDECOD, CMDECODTXT);

            }

            line= in.readLine();

        }
    }
}
