/*
 * Builds the ParsedSpec from the attributes read off a Standard first sheet. It copies eleven
 * named attributes into the matching spec fields. The model standard and base standard
 * name/version pairs fill the spec's model and base fields.
 */
package net.sollatro.define.parsers.excel.spec;

import net.sollatro.define.parsers.excel.models.ParsedSpec;
import org.ixrovo.define.util.excel.BaseStateBuilder;

public class SpecStandardSheetParser extends BaseStateBuilder<ParsedSpec> {

    /**
     * These are keys looked up in the inherited attributes collection; if one is renamed, its
     * value is no longer found unless the attributes are stored under the new key.
     */
    private final static String NAME_ATTRIBUTE = "name";
    private final static String VERSION_ATTRIBUTE = "version";
    private final static String TYPE_ATTRIBUTE = "type";
    private final static String DESCRIPTION_ATTRIBUTE = "description";
    private final static String PUBLISHER_ATTRIBUTE = "publisher";
    private final static String MODEL_STANDARD_NAME_ATTRIBUTE = "model standard name";
    private final static String MODEL_STANDARD_VERSION_ATTRIBUTE = "model standard version";
    private final static String BASE_STANDARD_NAME_ATTRIBUTE = "base standard name";
    private final static String BASE_STANDARD_VERSION_ATTRIBUTE = "base standard version";
    private final static String STATUS_ATTRIBUTE = "status";
    private final static String LANGUAGE_ATTRIBUTE = "language";

    /**
     * Produces the spec object that the other sheet parsers add into. For a key with no entry,
     * whatever attributes.get returns is passed straight to the setter, with no default
     * substituted.
     */
    @Override
    public ParsedSpec build() {

        final String name = attributes.get(NAME_ATTRIBUTE);
        final String version = attributes.get(VERSION_ATTRIBUTE);
        final String type = attributes.get(TYPE_ATTRIBUTE);
        final String description = attributes.get(DESCRIPTION_ATTRIBUTE);
        final String publisher = attributes.get(PUBLISHER_ATTRIBUTE);
        final String modelStandardName = attributes.get(MODEL_STANDARD_NAME_ATTRIBUTE);
        final String modelStandardVersion = attributes.get(MODEL_STANDARD_VERSION_ATTRIBUTE);
        final String baseStandardName = attributes.get(BASE_STANDARD_NAME_ATTRIBUTE);
        final String baseStandardVersion = attributes.get(BASE_STANDARD_VERSION_ATTRIBUTE);
        final String status = attributes.get(STATUS_ATTRIBUTE);
        final String language = attributes.get(LANGUAGE_ATTRIBUTE);

        // A new ParsedSpec is created on each call, so every call returns a separate object.
        final ParsedSpec parsedSpec = new ParsedSpec();

        parsedSpec.setName(name);
        parsedSpec.setVersion(version);
        parsedSpec.setType(type);
        parsedSpec.setDescription(description);
        parsedSpec.setPublisher(publisher);
        parsedSpec.setModelName(modelStandardName);
        parsedSpec.setModelVersion(modelStandardVersion);
        parsedSpec.setBaseName(baseStandardName);
        parsedSpec.setBaseVersion(baseStandardVersion);
        parsedSpec.setStatus(status);
        parsedSpec.setLanguage(language);

        return parsedSpec;
    }
}
