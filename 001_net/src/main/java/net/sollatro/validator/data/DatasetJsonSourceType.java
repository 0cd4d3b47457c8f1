package net.sollatro.validator.data;

import net.sollatro.validator.api.model.SourceOptions;

import org.apache.commons.lang3.StringUtils;

/**
 * Source type factory for the DatasetJson file format.
 *
 * {@link #tryModify(String, SourceOptions.Builder)} returns true if the given extension
 * is one of the DatasetJson file extensions.
 */
public final class DatasetJsonSourceType implements SourceOptions.Type {
    private static final String JSON_EXTENSION = "json";
    private static final String JSON_LINES_EXTENSION = "jsonl";
    private static final String NEWLINE_DELIMITED_JSON_EXTENSION = "ndjson";

    private static final String[] EXTENSIONS = {
        JSON_EXTENSION,
        JSON_LINES_EXTENSION,
        NEWLINE_DELIMITED_JSON_EXTENSION
    };

    @Override
    public boolean tryModify(String extension, SourceOptions.Builder builder) {
        // The comparison ignores case, so "JSON" and "NdJson" both match. A null extension never
        // matches, and the builder is never modified.
        return StringUtils.equalsAnyIgnoreCase(extension, EXTENSIONS);
    }
}
