/*
 * Turns the study-level attributes gathered by the inherited base builder into a ParsedStudy,
 * reading six lowercase keys: name, description, protocol, language, standard name and standard
 * version.
 */
package net.sollatro.define.parsers.excel;

import net.sollatro.define.parsers.excel.models.ParsedStudy;
import org.ixrovo.define.util.excel.BaseStateBuilder;

public class DefineSheetParser extends BaseStateBuilder<ParsedStudy> {
    private static final String NAME_ATTRIBUTE = "studyname";
    private static final String DESCRIPTION_ATTRIBUTE = "studydescription";
    private static final String PROTOCOL_ATTRIBUTE = "protocolname";
    private static final String LANGUAGE_ATTRIBUTE = "language";
    private static final String STANDARD_NAME_ATTRIBUTE = "standardname";
    private static final String STANDARD_VERSION_ATTRIBUTE = "standardversion";

    /**
     * Each value is read from the inherited attributes lookup by its lowercase key; no value is
     * checked or defaulted here.
     */
    @Override
    public ParsedStudy build() {
        String name = attributes.get(NAME_ATTRIBUTE);
        String description = attributes.get(DESCRIPTION_ATTRIBUTE);
        String protocol = attributes.get(PROTOCOL_ATTRIBUTE);
        String language = attributes.get(LANGUAGE_ATTRIBUTE);
        String standardName = attributes.get(STANDARD_NAME_ATTRIBUTE);
        String standardVersion = attributes.get(STANDARD_VERSION_ATTRIBUTE);

        // The constructor takes only the first four values, so the standard name and version are
        // applied afterwards through setters.
        ParsedStudy parsedStudy = new ParsedStudy(name, description, protocol, language);
        parsedStudy.setStandardName(standardName);
        parsedStudy.setStandardVersion(standardVersion);

        return parsedStudy;
    }
}
