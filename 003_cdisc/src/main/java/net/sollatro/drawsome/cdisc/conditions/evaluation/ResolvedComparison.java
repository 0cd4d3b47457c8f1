package net.sollatro.drawsome.cdisc.conditions.evaluation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.conditions.Comparator;
import net.sollatro.drawsome.cdisc.models.ItemModel;

/**
 * Represents a comparison operation that has been resolved for execution.
 * <p>
 * A comparison is considered <em>resolved</em> once the string value (e.g.,
 * "RFENDTC") has been converted into an actual {@link ItemModel} and the
 * comparator and values have been validated (so that we don't attempt an
 * invalid operation). Once the comparison has been resolved, the record can
 * be evaluated.
 */
public final class ResolvedComparison {

    @Nonnull
    private final ItemModel item;

    @Nonnull
    private final VariableType variableType;

    @Nonnull
    private final Comparator comparator;

    @Nonnull
    private final List<String> values;

    /**
     * Rules enforced here: item and comparator are required. A null-check comparator takes no
     * values, and any other comparator takes at least one. Only multi-value comparators take more
     * than one.
     */
    private ResolvedComparison(Builder builder) {
        if (builder.item == null) {
            throw new IllegalStateException("The item cannot be null.");
        }

        if (builder.comparator == null) {
            throw new IllegalStateException("The comparison operator must be specified.");
        }

        // This check runs first, so a null-check given values fails with "cannot have a value"
        // before the single-value rule is reached.
        if (builder.comparator.isNullCheck()) {
            if (!builder.values.isEmpty()) {
                throw new IllegalStateException("The specified comparator cannot have a value.");
            }
        } else {
            if (builder.values.isEmpty()) {
                throw new IllegalStateException("At least one value must be specified.");
            }
        }

        // For example, two values with a comparator that is not multi-value fail here. A
        // null-check always passes this step because its value list is empty.
        if (!builder.comparator.isMultiValueCheck() && builder.values.size() > 1) {
            throw new IllegalStateException("The specified comparator only supports a single value.");
        }

        this.item = builder.item;
        // The variable type is computed once at construction from the item's data type string.
        String dataType = builder.item.getDataType();
        this.variableType = VariableType.fromItemDataType(dataType);
        this.comparator = builder.comparator;
        // Copied and wrapped so the values cannot change after build, even if the builder is
        // reused.
        this.values = Collections.unmodifiableList(new ArrayList<>(builder.values));
    }

    /**
     * Returns the identified variable ({@link ItemModel}) for the target of
     * the comparison operation.
     *
     * @return The identified variable for the target of the comparison operation.
     */
    @Nonnull
    public ItemModel getItem() {
        return item;
    }

    /**
     * Returns the variable's type. This type is used to control how the value
     * from the actual record will be compared to the literal value(s) in the
     * comparison.
     *
     * @return The variable's type.
     */
    @Nonnull
    public VariableType getVariableType() {
        return variableType;
    }

    /**
     * Returns the operation that will be used to compare the value(s) against
     * the value in the record.
     *
     * @return The comparison operation.
     */
    @Nonnull
    public Comparator getComparator() {
        return comparator;
    }

    /**
     * Returns the value or collection of values the comparison will be evaluated
     * against. This will be an empty collection for null-check operators (see
     * {@link Comparator#isNullCheck()}), a single-value collection for
     * single-value operators, and a collection of one or more values for
     * multi-value operators.
     *
     * @return A value or collection of values.
     */
    @Nonnull
    public List<String> getValues() {
        return values;
    }

    /* Builder */

    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        /**
         * Values keep insertion order, and repeated values are kept.
         */
        @Nonnull
        private final Collection<String> values = new ArrayList<>();

        @Nullable
        private ItemModel item;

        @Nullable
        private Comparator comparator;

        private Builder() {
        }

        /**
         * Sets the item for comparison. This represents the variable the value will be
         * used from.
         *
         * @param item An item.
         * @return The current builder.
         */
        @Nonnull
        public Builder setItem(@Nullable ItemModel item) {
            // Null is allowed here and rejected in build().
            this.item = item;
            return this;
        }

        /**
         * Sets the value comparator for the comparison.
         *
         * @param comparator A value comparator.
         * @return The current builder.
         */
        @Nonnull
        public Builder setComparator(@Nullable Comparator comparator) {
            this.comparator = comparator;
            return this;
        }

        /**
         * Adds a value to the list of values to be checked as part of this comparison.
         *
         * @param value A value.
         * @return The current builder.
         */
        @Nonnull
        public Builder addValue(@Nonnull String value) {
            // Null values are rejected immediately, unlike the item and comparator, which are
            // checked only at build.
            Objects.requireNonNull(value);
            values.add(value);
            return this;
        }

        /**
         * Adds values to the list of values to be checked as part of this comparison.
         *
         * @param values A sequence of values.
         * @return The current builder.
         */
        @Nonnull
        public Builder addValues(@Nonnull String... values) {
            for (String value : values) {
                addValue(value);
            }

            return this;
        }

        /**
         * Adds values to the list of values to be checked as part of this comparison.
         *
         * @param values A collection of values.
         * @return The current builder.
         */
        @Nonnull
        public Builder addValues(@Nonnull Collection<String> values) {
            Objects.requireNonNull(values);

            for (String value : values) {
                addValue(value);
            }

            return this;
        }

        /**
         * Builds a {@link ResolvedComparison} object using the current state
         * of the builder.
         *
         * @return A {@link ResolvedComparison} object.
         */
        @Nonnull
        public ResolvedComparison build() {
            return new ResolvedComparison(this);
        }

    }

}
