/*
 * Builds a spec's top-level record from four study attributes read from the attributes that the
 * BaseStateBuilder base exposes: name, description, protocol and language. The result is a
 * ParsedSpec, the state type that the sibling row parsers add their rows to.
 */
package net.sollatro.define.parsers.excel.spec;

import net.sollatro.define.parsers.excel.models.ParsedSpec;
import org.ixrovo.define.util.excel.BaseStateBuilder;

public class SpecDefineSheetParser extends BaseStateBuilder<ParsedSpec> {

    /**
     * Lookup keys are lowercase with no spaces and are used exactly as written.
     */
    private final static String NAME_ATTRIBUTE = "studyname";
    private final static String DESCRIPTION_ATTRIBUTE = "studydescription";
    private final static String PROTOCOL_ATTRIBUTE = "protocolname";
    private final static String LANGUAGE_ATTRIBUTE = "language";

    @Override
    public ParsedSpec build() {
        final String name = attributes.get(NAME_ATTRIBUTE);
        final String description = attributes.get(DESCRIPTION_ATTRIBUTE);
        final String protocol = attributes.get(PROTOCOL_ATTRIBUTE);
        final String language = attributes.get(LANGUAGE_ATTRIBUTE);

        // Each call to build returns a new ParsedSpec.
        final ParsedSpec parsedSpec = new ParsedSpec();
        parsedSpec.setName(name);
        parsedSpec.setDescription(description);
        parsedSpec.setProtocol(protocol);
        parsedSpec.setLanguage(language);

        return parsedSpec;
    }

}
