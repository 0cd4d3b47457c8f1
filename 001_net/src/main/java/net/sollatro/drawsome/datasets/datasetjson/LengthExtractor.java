/*
 * Tracks the longest text length among a column's non-null values, measuring numbers by their
 * formatted text and other values by toString.
 */
package net.sollatro.drawsome.datasets.datasetjson;

import java.text.NumberFormat;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ValueConverter;

public final class LengthExtractor {
    @Nonnull
    private final NumberFormat numberFormatter;
    private int length;

    public LengthExtractor() {
        this.numberFormatter = ValueConverter.createNumberFormatter();
        // -1 marks that no non-null value has been seen yet, so an all-null column reports null
        // while an empty string reports 0.
        this.length = -1;
    }

    public void accept(@Nullable final Object value) {
        if (value == null) {
            return;
        }

        final int newLength = calculateLength(value);

        if (newLength > this.length) {
            this.length = newLength;
        }
    }

    private int calculateLength(@Nonnull final Object value) {
        if (value instanceof Number) {
            // Numbers are measured by the formatter's output, not by toString.
            return this.numberFormatter.format(value).length();
        }

        final String textValue = value.toString();
        return textValue.length();
    }

    @Nullable
    public Integer getLength() {
        if (this.length < 0) {
            return null;
        }

        return this.length;
    }
}
