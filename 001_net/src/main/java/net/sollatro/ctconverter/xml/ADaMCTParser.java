/*
 * ADaM controlled-terminology parser that reuses the inherited XML parsing and enhancement steps.
 */
package net.sollatro.ctconverter.xml;

import java.io.IOException;
import java.io.InputStream;

import net.sollatro.ctconverter.utils.OutputStreamProvider;

class ADaMCTParser extends AbstractXMLCTParser {

    ADaMCTParser(InputStream in, OutputStreamProvider outputStreamProvider, boolean removeNciCodes) throws IOException {
        super(in, outputStreamProvider, removeNciCodes);
    }

    ADaMCTParser(InputStream in, OutputStreamProvider outputStreamProvider) throws IOException {
        // NCI codes are removed by default
        super(in, outputStreamProvider, true);
    }

    @Override
    public void enhance() {
        // Runs the inherited steps in this fixed order: code lists are updated before aliases, and
        // the NCI attribute is added last.
        updateCodeLists();
        updateAliases();
        carryOverExtensibleValue();
        addNCIODMAttribute();
    }
}
