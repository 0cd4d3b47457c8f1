package net.sollatro.drawsome.cdisc.conditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * A basic {@link Comparison} for a common use case. A builder-pattern class is
 * used to perform some minor validation of the comparison and then convert its
 * values to an immutable list.
 */
public final class DefaultComparison implements Comparison {

    @Nonnull private final String identifier;
    @Nonnull private final Comparator comparator;
    @Nonnull private final List<String> values;

    /**
     * Checks run in this order: identifier, then operator, then value count. The operator null
     * check must come first, because the isNullCheck and isMultiValueCheck calls below dereference
     * the operator.
     */
    private DefaultComparison(@Nonnull Builder builder) {
        if (StringSupport.isBlank(builder.identifier)) {
            throw new IllegalStateException("A where clause identifier cannot be blank.");
        } else if (builder.comparator == null) {
            throw new IllegalStateException("A where clause must specify a comparison operator");
        } else if (builder.comparator.isNullCheck()) {
            if (!builder.values.isEmpty()) {
                throw new IllegalStateException("The specified comparator cannot have a value.");
            }
        } else if (builder.values.isEmpty()) {
            throw new IllegalStateException("A where clause must have at least one value.");
        }

        // Null checks also reach this point, but their list is already empty. For every other
        // operator, EQ with values "A" and "B" throws here, while IN accepts both.
        if (!builder.comparator.isMultiValueCheck()) {
            if (builder.values.size() > 1) {
                throw new IllegalStateException("The specified comparator only supports a single value.");
            }
        }

        this.identifier = builder.identifier;
        this.comparator = builder.comparator;
        // The values are copied, so later addValue calls on the builder do not reach this
        // instance.
        this.values = Collections.unmodifiableList(new ArrayList<>(builder.values));
    }

    /**
     * The comparison's variable name.
     *
     * @return The comparison name; never null.
     */
    @Override
    @Nonnull
    public String getIdentifier() {
        return identifier;
    }

    /**
     * The comparison operator.
     *
     * @return The comparison operator; never null.
     */
    @Override
    @Nonnull
    public Comparator getComparator() {
        return comparator;
    }

    /**
     * The comparison values.
     *
     * @return The comparison values; never null but may be empty.
     */
    @Override
    @Nonnull
    public Collection<String> getValues() {
        return values;
    }

    @Nonnull
    public String asText() {
        // Builds text such as "AETERM IS NULL", "AESER EQ Y" or "AESEV IN (MILD, "VERY SEVERE")".
        // The operator text is the enum literal.
        StringBuilder builder = new StringBuilder();

        builder.append(identifier);
        builder.append(" ");
        builder.append(LiteralEnum.getLiteral(comparator));
        if (comparator.isNullCheck()) {
            // Null checks carry no value
            return builder.toString();
        }
        builder.append(" ");

        List<String> escapedValues = getEscapedValues(values);
        // IN and NOT_IN are exactly the multi-value operators. Every other operator that reaches
        // this point was left exactly one value by the constructor, so get(0) cannot fail.
        if (comparator != Comparator.IN && comparator != Comparator.NOT_IN) {
            // Just print the first (and only) value if comparator isn't IN/NOTIN
            builder.append(escapedValues.get(0));
        } else {
            builder.append("(");
            builder.append(String.join(", ", escapedValues));
            builder.append(")");
        }

        return builder.toString();
    }

    @Override
    @Nonnull
    public String toString() {
        return asText();
    }

    /**
     * Escapes all of the provided values.
     *
     * @param values
     *         The list of values to escape; never null.
     * @return The list of escaped values; never null.
     */
    @Nonnull
    private static List<String> getEscapedValues(@Nonnull List<String> values) {
        return values.stream()
                .map(DefaultComparison::escapeValue)
                .collect(Collectors.toList());
    }

    /**
     * Escapes an individual value: values containing a comma, a double quote
     * or whitespace are wrapped in double quotes, with inner quotes doubled.
     *
     * @param value
     *         The value to escape; never null.
     * @return The escaped value, if escaping is needed; otherwise, the
     * original value is returned.
     */
    @Nonnull
    private static String escapeValue(@Nonnull String value) {
        // For example, A,B becomes "A,B" and say "hi" becomes "say ""hi""". Values with no comma,
        // quote or whitespace are returned as they are.
        if (!StringSupport.containsAny(value, new char[]{',', '"'}) && !StringSupport.containsWhitespace(value)) {
            return value;
        }

        return '"' + value.replace("\"", "\"\"") + '"';
    }

    /**
     * Creates a new builder for the comparisons. This is used to easily avoid
     * the need to create a new list of values prior to calling the constructor.
     *
     * @return The builder instance; never null.
     */
    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Creates a new builder for the comparisons. This is used to easily avoid
     * the need to create a new list of values prior to calling the constructor.
     *
     * @return The builder instance; never null.
     */
    @Nonnull
    public static Builder builder(
            @Nullable String identifier,
            @Nullable Comparator comparator,
            @Nonnull String... values) {
        return builder(identifier, comparator, Arrays.asList(values));
    }

    /**
     * Creates a new builder for the comparisons. This is used to easily avoid
     * the need to create a new list of values prior to calling the constructor.
     *
     * @return The builder instance; never null.
     */
    @Nonnull
    public static Builder builder(
            @Nullable String identifier,
            @Nullable Comparator comparator,
            @Nonnull Collection<String> values) {
        return builder()
                .setIdentifier(identifier)
                .setComparator(comparator)
                .addValues(values);
    }

    /**
     * Handles the internal construction for comparisons instances. A builder is
     * used to easily avoid the need to create a new list of values prior to
     * calling the constructor.
     */
    public static final class Builder {

        @Nonnull private final List<String> values;
        @Nullable private String identifier;
        @Nullable private Comparator comparator;

        private Builder() {
            this.values = new ArrayList<>();
        }

        /**
         * Sets the identifier for the comparison.
         *
         * @param identifier The comparison identifier; nullable.
         * @return The builder instance; never null.
         */
        @Nonnull
        public Builder setIdentifier(@Nullable String identifier) {
            // Nothing is checked here. A null or blank identifier, or a null operator, is only
            // rejected when build runs.
            this.identifier = identifier;
            return this;
        }

        /**
         * Sets the comparator operator for the comparison.
         *
         * @param comparator The comparison operator; nullable.
         * @return The builder instance; never null.
         */
        @Nonnull
        public Builder setComparator(@Nullable Comparator comparator) {
            this.comparator = comparator;
            return this;
        }

        /**
         * Adds an individual value to the list.
         *
         * @param value
         *         The value; must not be null.
         * @return The builder instance; never null.
         */
        @Nonnull
        public Builder addValue(@Nonnull String value) {
            Objects.requireNonNull(value);
            this.values.add(value);
            return this;
        }

        /**
         * Adds multiple values to the list.
         *
         * @param values
         *         The values to add; must not be null or contain nulls.
         * @return The builder instance; never null.
         */
        @Nonnull
        public Builder addValues(@Nonnull String... values) {
            Objects.requireNonNull(values);
            for (String value : values) {
                addValue(value);
            }
            return this;
        }

        /**
         * Adds multiple values to the list.
         *
         * @param values
         *         The values to add; must not be null or contain nulls.
         * @return The builder instance; never null.
         */
        @Nonnull
        public Builder addValues(@Nonnull Collection<String> values) {
            Objects.requireNonNull(values);
            // If an element is null, the values before it stay added when it throws.
            for (String value : values) {
                addValue(value);
            }
            return this;
        }

        /**
         * Builds the new comparison.
         *
         * @return The comparison; never null.
         */
        @Nonnull
        public DefaultComparison build() {
            // Each call validates again and creates a new instance. A build that throws leaves the
            // builder as it was, so it can be corrected and built again.
            return new DefaultComparison(this);
        }
    }
}
