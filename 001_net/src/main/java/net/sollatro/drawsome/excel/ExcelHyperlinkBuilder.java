/*
 * Abstract base that holds a link type fixed at construction, plus an address, a label and
 * post-processors that can be changed later. Each setter returns this for chaining, and subclasses
 * read the protected fields. Address and label are stored exactly as given, with null allowed and
 * no trimming. Post-processors keep their add order, and null is rejected.
 */
package net.sollatro.drawsome.excel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class ExcelHyperlinkBuilder {
    @Nonnull
    protected final ExcelHyperlinkType type;

    @Nonnull
    protected final List<Consumer<Object>> postProcessors = new ArrayList<>();

    @Nullable
    protected String address;

    @Nullable
    protected String label;

    protected ExcelHyperlinkBuilder(@Nonnull ExcelHyperlinkType type) {
        this.type = type;
    }

    @Nonnull
    public ExcelHyperlinkBuilder addPostProcessor(@Nonnull Consumer<Object> postProcessor) {
        Objects.requireNonNull(postProcessor);
        this.postProcessors.add(postProcessor);
        return this;
    }

    @Nonnull
    public ExcelHyperlinkBuilder setAddress(@Nullable String address) {
        this.address = address;
        return this;
    }

    @Nonnull
    public ExcelHyperlinkBuilder setLabel(@Nullable String label) {
        this.label = label;
        return this;
    }
}
