/*
 * Builds the ParsedSpec from a Terminology first sheet's attributes, copying nine of them into the
 * spec. Unlike the standard parser it reads no model attributes. Its base terminology name and
 * version go into the same base name and version fields.
 */
package net.sollatro.define.parsers.excel.spec;

import net.sollatro.define.parsers.excel.models.ParsedSpec;
import org.ixrovo.define.util.excel.BaseStateBuilder;

public class SpecTerminologySheetParser extends BaseStateBuilder<ParsedSpec> {

    private final static String NAME_ATTRIBUTE = "name";
    private final static String VERSION_ATTRIBUTE = "version";
    private final static String TYPE_ATTRIBUTE = "type";
    private final static String DESCRIPTION_ATTRIBUTE = "description";
    private final static String PUBLISHER_ATTRIBUTE = "publisher";
    /**
     * These constants keep the BASE_STANDARD names but look up the base terminology keys.
     */
    private final static String BASE_STANDARD_NAME_ATTRIBUTE = "base terminology name";
    private final static String BASE_STANDARD_VERSION_ATTRIBUTE = "base terminology version";
    private final static String STATUS_ATTRIBUTE = "status";
    private final static String LANGUAGE_ATTRIBUTE = "language";

    /**
     * For a key with no entry, what attributes.get returns is passed on unchanged; model name and
     * version are left unset by this method.
     */
    @Override
    public ParsedSpec build() {

        final String name = attributes.get(NAME_ATTRIBUTE);
        final String version = attributes.get(VERSION_ATTRIBUTE);
        final String type = attributes.get(TYPE_ATTRIBUTE);
        final String description = attributes.get(DESCRIPTION_ATTRIBUTE);
        final String publisher = attributes.get(PUBLISHER_ATTRIBUTE);
        final String baseStandardName = attributes.get(BASE_STANDARD_NAME_ATTRIBUTE);
        final String baseStandardVersion = attributes.get(BASE_STANDARD_VERSION_ATTRIBUTE);
        final String status = attributes.get(STATUS_ATTRIBUTE);
        final String language = attributes.get(LANGUAGE_ATTRIBUTE);

        // Each call creates a fresh spec.
        final ParsedSpec parsedSpec = new ParsedSpec();

        parsedSpec.setName(name);
        parsedSpec.setVersion(version);
        parsedSpec.setType(type);
        parsedSpec.setDescription(description);
        parsedSpec.setPublisher(publisher);
        parsedSpec.setBaseName(baseStandardName);
        parsedSpec.setBaseVersion(baseStandardVersion);
        parsedSpec.setStatus(status);
        parsedSpec.setLanguage(language);

        return parsedSpec;
    }
}
