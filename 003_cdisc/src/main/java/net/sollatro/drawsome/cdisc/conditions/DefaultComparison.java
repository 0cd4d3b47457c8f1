/*
 * Represents one where-clause test made of an identifier, an operator and values. Its Builder
 * accepts any settings, and the constructor rejects invalid combinations with
 * IllegalStateException. Validation ties the value count to the comparator flags: null checks take
 * no values, other operators need at least one, and only IN and NOT_IN may take more than one.
 * toString renders the clause as text and quotes values that contain commas, quotes or whitespace.
 */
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

import org.apache.commons.lang3.StringUtils;

/**
 * Default implementation of a {@link Comparison}.
 */
public final class DefaultComparison implements Comparison {
  @Nonnull private final String identifier;
  @Nonnull private final Comparator comparator;
  @Nonnull private final List<String> values;
  
  private DefaultComparison(@Nonnull Builder builder) {
    // isBlank rejects null, empty and whitespace-only identifiers alike.
    if (StringUtils.isBlank(builder.identifier)) {
      throw new IllegalStateException("A where clause identifier cannot be blank.");
    }
    
    if (builder.comparator == null) {
      throw new IllegalStateException("A where clause must specify a comparison operator");
    }
    
    // For example, IS_NULL with value X fails here, and EQUAL_TO with no values fails in the else
    // branch.
    if (builder.comparator.isNullCheck()) {
      if (!builder.values.isEmpty()) {
        throw new IllegalStateException("The specified comparator cannot have a value.");
      }
    } else {
      if (builder.values.isEmpty()) {
        throw new IllegalStateException("A where clause must have at least one value.");
      }
    }
    
    // This runs after the emptiness check, so a single-value comparator ends up with exactly one
    // value, which toString relies on when it reads element 0.
    if (!builder.comparator.isMultiValueCheck()) {
      if (builder.values.size() > 1) {
        throw new IllegalStateException("The specified comparator only supports a single value.");
      }
    }
    
    this.identifier = builder.identifier;
    this.comparator = builder.comparator;
    // Copying detaches the stored values from the Builder, which may go on being changed.
    this.values = Collections.unmodifiableList(new ArrayList<>(builder.values));
  }
  
  @Override
  @Nonnull
  public String getIdentifier() {
    return identifier;
  }
  
  @Override
  @Nonnull
  public Comparator getComparator() {
    return comparator;
  }
  
  @Override
  @Nonnull
  public Collection<String> getValues() {
    return values;
  }
  
  @Override
  @Nonnull
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(identifier);
    builder.append(" ");
    builder.append(LiteralEnum.getLiteral(comparator));
    // Null checks return before the trailing space, so the text ends with the operator.
    if (comparator.isNullCheck()) {
      // Null checks carry no values.
      return builder.toString();
    }
    builder.append(" ");
    
    List<String> escapedValues = getEscapedValues(values);
    
    // Multi-value operators print a parenthesised, comma-separated list, e.g. ARMCD with values A
    // and B 1 gives (A, "B 1") after the operator.
    if (comparator == Comparator.IN || comparator == Comparator.NOT_IN) {
      builder.append("(");
      builder.append(String.join(", ", escapedValues));
      builder.append(")");
    } else {
      builder.append(escapedValues.get(0));
    }
    
    return builder.toString();
  }
  
  @Nonnull
  private static List<String> getEscapedValues(@Nonnull List<String> values) {
    return values.stream()
        .map(DefaultComparison::escapeValue)
        .collect(Collectors.toList());
  }
  
  /**
   * Quotes values containing commas, quotes or whitespace, doubling embedded quotes.
   */
  @Nonnull
  private static String escapeValue(@Nonnull String value) {
    // Example: a"b contains a quote, so it becomes "a""b"; ARM A contains a space, so it becomes
    // "ARM A"; AE is returned unchanged.
    if (StringUtils.containsAny(value, ',', '"') || StringUtils.containsWhitespace(value)) {
      return "\"" + value.replace("\"", "\"\"") + "\"";
    }
    return value;
  }
  
  @Nonnull
  public static Builder builder() {
    return new Builder();
  }
  
  @Nonnull
  public static Builder builder(@Nullable String identifier, @Nullable Comparator comparator, @Nonnull String...values) {
    return builder(identifier, comparator, Arrays.asList(values));
  }
  
  @Nonnull
  public static Builder builder(@Nullable String identifier, @Nullable Comparator comparator, @Nonnull Collection<String> values) {
    // Identifier and comparator may be null at this stage; they are only checked when build runs
    // the constructor.
    return builder().setIdentifier(identifier)
        .setComparator(comparator)
        .addValues(values);
  }
  
  public static final class Builder {
    @Nonnull private final List<String> values;
    @Nullable private String identifier;
    @Nullable private Comparator comparator;
    
    private Builder() {
      values = new ArrayList<>();
    }
    
    @Nonnull
    public Builder setIdentifier(@Nullable String identifier) {
      this.identifier = identifier;
      return this;
    }
    
    @Nonnull
    public Builder setComparator(@Nullable Comparator comparator) {
      this.comparator = comparator;
      return this;
    }
    
    @Nonnull
    public Builder addValue(@Nonnull String value) {
      // Unlike the identifier and comparator, a null value is rejected as soon as it is added.
      Objects.requireNonNull(value);
      
      values.add(value);
      
      return this;
    }
    
    @Nonnull
    public Builder addValues(@Nonnull String... values) {
      Objects.requireNonNull(values);
      
      for (String value : values) {
        addValue(value);
      }
      
      return this;
    }
    
    @Nonnull
    public Builder addValues(@Nonnull Collection<String> values) {
      Objects.requireNonNull(values);
      
      for (String value : values) {
        addValue(value);
      }
      
      return this;
    }
    
    @Nonnull
    public DefaultComparison build() {
      // Each call re-validates the Builder's current state, so the same Builder can fail now and
      // succeed after more values are added.
      return new DefaultComparison(this);
    }
  }
}
