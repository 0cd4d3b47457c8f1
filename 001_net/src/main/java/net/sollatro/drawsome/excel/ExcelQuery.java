/*
 * Describes which part of a worksheet to read: the sheet, whether the first row holds headers,
 * optional first and last row and column bounds, and flags for skipping blank rows and for
 * stopping at a blank row or column. Instances are created only through builder(sheet), because
 * both constructors are private. Builder setters chain, and build() copies each field into a new
 * query with final fields. Getters turn unset bounds into empty OptionalInt values.
 */
package net.sollatro.drawsome.excel;

import java.util.Objects;
import java.util.OptionalInt;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Used to indicate which cells should be read from a spreadsheet.
 */
public final class ExcelQuery {
    /**
     * Never null: the only way to get a Builder is builder(sheet), which rejects null.
     */
    @Nonnull
    private final ExcelSheet sheet;

    private final boolean headerRow;

    /**
     * Null means no bound was set; the getter below reports that as OptionalInt.empty().
     */
    @Nullable
    private final Integer firstRowIndex;

    /**
     * Never non-null while terminateOnBlankRow is true, because each of the two builder setters
     * clears the other.
     */
    @Nullable
    private final Integer lastRowIndex;

    @Nullable
    private final Integer firstColumnIndex;

    @Nullable
    private final Integer lastColumnIndex;

    private final boolean skipBlankRows;

    private final boolean terminateOnBlankRow;

    private final boolean terminateOnBlankColumn;

    /**
     * Copies the builder's values, so changing or reusing the builder after build() does not alter
     * this query; only the sheet reference is shared.
     */
    private ExcelQuery(@Nonnull Builder builder) {
        this.sheet = builder.sheet;
        this.headerRow = builder.headerRow;
        this.firstRowIndex = builder.firstRowIndex;
        this.lastRowIndex = builder.lastRowIndex;
        this.firstColumnIndex = builder.firstColumnIndex;
        this.lastColumnIndex = builder.lastColumnIndex;
        this.skipBlankRows = builder.skipBlankRows;
        this.terminateOnBlankRow = builder.terminateOnBlankRow;
        this.terminateOnBlankColumn = builder.terminateOnBlankColumn;
    }

    @Nonnull
    public ExcelSheet getSheet() {
        return sheet;
    }

    public boolean hasHeaderRow() {
        return headerRow;
    }

    @Nonnull
    public OptionalInt getFirstRowIndex() {
        // Unboxes the stored Integer; for example, a stored 3 becomes OptionalInt.of(3), and null
        // becomes empty.
        return this.firstRowIndex == null ? OptionalInt.empty() : OptionalInt.of(this.firstRowIndex);
    }

    @Nonnull
    public OptionalInt getLastRowIndex() {
        return this.lastRowIndex == null ? OptionalInt.empty() : OptionalInt.of(this.lastRowIndex);
    }

    @Nonnull
    public OptionalInt getFirstColumnIndex() {
        return this.firstColumnIndex == null ? OptionalInt.empty() : OptionalInt.of(this.firstColumnIndex);
    }

    @Nonnull
    public OptionalInt getLastColumnIndex() {
        return this.lastColumnIndex == null ? OptionalInt.empty() : OptionalInt.of(this.lastColumnIndex);
    }

    public boolean isSkipBlankRows() {
        return skipBlankRows;
    }

    public boolean isTerminatedOnBlankRow() {
        return this.terminateOnBlankRow;
    }

    public boolean isTerminateOnBlankColumn() {
        return this.terminateOnBlankColumn;
    }

    /**
     * Fails with NullPointerException on a null sheet before any Builder exists.
     */
    @Nonnull
    public static Builder builder(@Nonnull ExcelSheet sheet) {
        Objects.requireNonNull(sheet);
        return new Builder(sheet);
    }

    public static final class Builder {
        @Nonnull
        private final ExcelSheet sheet;

        private boolean headerRow;

        @Nullable
        private Integer firstRowIndex;

        @Nullable
        private Integer lastRowIndex;

        @Nullable
        private Integer firstColumnIndex;

        @Nullable
        private Integer lastColumnIndex;

        private boolean skipBlankRows;

        private boolean terminateOnBlankRow;

        private boolean terminateOnBlankColumn;

        private Builder(@Nonnull ExcelSheet sheet) {
            this.sheet = sheet;
        }

        @Nonnull
        public Builder setHeaderRow(boolean headerRow) {
            this.headerRow = headerRow;
            return this;
        }

        @Nonnull
        public Builder setFirstRowIndex(@Nullable Integer index) {
            this.firstRowIndex = index;
            return this;
        }

        /**
         * A non-null index switches off terminateOnBlankRow, so an explicit last row wins. Calling
         * setTerminateOnBlankRow(true) then setLastRowIndex(10) leaves index 10 and the flag
         * false; the reverse order leaves null and true.
         */
        @Nonnull
        public Builder setLastRowIndex(@Nullable Integer index) {
            this.lastRowIndex = index;
            if (index != null) {
                this.terminateOnBlankRow = false;
            }
            return this;
        }

        @Nonnull
        public Builder setFirstColumnIndex(@Nullable Integer index) {
            this.firstColumnIndex = index;
            return this;
        }

        /**
         * Same rule as setLastRowIndex, applied to terminateOnBlankColumn.
         */
        @Nonnull
        public Builder setLastColumnIndex(@Nullable Integer index) {
            this.lastColumnIndex = index;
            if (index != null) {
                this.terminateOnBlankColumn = false;
            }
            return this;
        }

        @Nonnull
        public Builder setSkipBlankRows(boolean skipBlankRows) {
            this.skipBlankRows = skipBlankRows;
            return this;
        }

        /**
         * Turning the flag on drops any last row index; turning it off leaves an existing index in
         * place.
         */
        @Nonnull
        public Builder setTerminateOnBlankRow(boolean terminateOnBlankRow) {
            this.terminateOnBlankRow = terminateOnBlankRow;
            if (terminateOnBlankRow) {
                this.lastRowIndex = null;
            }
            return this;
        }

        @Nonnull
        public Builder setTerminateOnBlankColumn(boolean terminateOnBlankColumn) {
            this.terminateOnBlankColumn = terminateOnBlankColumn;
            if (terminateOnBlankColumn) {
                this.lastColumnIndex = null;
            }
            return this;
        }

        /**
         * Each call creates a new query from the builder's current values.
         */
        @Nonnull
        public ExcelQuery build() {
            return new ExcelQuery(this);
        }
    }
}
