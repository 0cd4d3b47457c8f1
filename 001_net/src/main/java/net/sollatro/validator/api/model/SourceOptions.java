/*
 * Describes one input to read: dataset name, file path, type and charset, made with a builder
 * whose charset starts as UTF-8. fromFile fills a builder from a file and lets the type decide, by
 * extension, whether it reads that file; callers then finish with build. Types plug in through the
 * Type interface, and the two standard ones match on extension only.
 */
package net.sollatro.validator.api.model;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.apache.commons.io.FilenameUtils;

/**
 * One source to read: its name (the dataset name), its file, its type and its character set.
 */
public final class SourceOptions {
    private final String name;
    /**
     * The path as text; the data sources return it as their location.
     */
    private final String source;
    private final Type type;
    private final Charset charset;

    private SourceOptions(Builder builder) {
        this.name = builder.name;
        this.source = builder.source;
        this.type = builder.type;
        this.charset = builder.charset;
    }

    /**
     * A source type recognises the files it reads by their extension; it may adjust the builder.
     */
    public interface Type {
        /**
         * Tells whether this type reads files with the extension, given without the dot; a type
         * may also set builder fields, such as the charset, before the builder is built.
         */
        boolean tryModify(String extension, Builder builder);
    }

    public enum StandardTypes implements Type {
        SasTransport("xpt"),
        DatasetXml("xml");

        private final String extension;

        StandardTypes(String extension) {
            this.extension = extension;
        }

        @Override
        public boolean tryModify(String extension, Builder builder) {
            // Matches ignoring case, so "DM.XPT" is taken as SasTransport; the builder is left as
            // it is.
            return this.extension.equalsIgnoreCase(extension);
        }
    }

    public enum StandardStrategies {
        NoSplit
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A builder for the file when the type accepts its extension: named after the file's base name
     * in upper case ("dm.xpt" gives "DM"). Empty otherwise. Each file is read whole (NoSplit).
     */
    public static Optional<Builder> fromFile(File file, Type type, StandardStrategies strategy) {
        // The builder is filled before the type is asked, so tryModify sees name, source and type
        // and can change them.
        Builder builder = builder()
                .withName(FilenameUtils.getBaseName(file.getName()).toUpperCase())
                .withSource(file.getAbsolutePath())
                .withType(type);
        // FilenameUtils gives the text after the last dot, or "" when there is none, which neither
        // standard type accepts.
        return type.tryModify(FilenameUtils.getExtension(file.getName()), builder)
                ? Optional.of(builder)
                : Optional.empty();
    }

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }

    public Type getType() {
        return type;
    }

    public Charset getCharset() {
        return charset;
    }

    public static final class Builder {
        private String name;
        private String source;
        private Type type;
        /**
         * UTF-8 unless withCharset is called.
         */
        private Charset charset = StandardCharsets.UTF_8;

        private Builder() {
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withSource(String source) {
            this.source = source;
            return this;
        }

        public Builder withType(Type type) {
            this.type = type;
            return this;
        }

        public Builder withCharset(Charset charset) {
            this.charset = charset;
            return this;
        }

        /**
         * No field is checked; name, source and type stay null when they were not set.
         */
        public SourceOptions build() {
            return new SourceOptions(this);
        }
    }
}
