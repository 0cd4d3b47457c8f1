/*
 * Builds an immutable AND group of comparisons. A Builder collects non-null comparisons in
 * insertion order, and build copies them into an unmodifiable list, so later Builder changes don't
 * reach an object already built. toString joins each comparison's own text with " AND ". An empty
 * group is allowed and prints as an empty string.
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

/**
 * Default implementation of an {@link AndConjunction}.
 */
public final class DefaultAndConjunction implements AndConjunction {
  @Nonnull private final List<Comparison> comparisons;
  
  private DefaultAndConjunction(@Nonnull Builder builder) {
    // The copy snapshots the Builder's list; one Builder can build several objects, each holding
    // the comparisons added up to its build call.
    this.comparisons = Collections.unmodifiableList(new ArrayList<>(builder.comparisons));
  }
  
  @Override
  @Nonnull
  public List<Comparison> getComparisons() {
    return comparisons;
  }
  
  @Override
  @Nonnull
  public String toString() {
    return comparisons.stream()
        .map(Object::toString)
        .collect(Collectors.joining(" AND "));
  }
  
  @Nonnull
  public static Builder builder() {
    return new Builder();
  }
  
  @Nonnull
  public static Builder builder(@Nonnull Comparison... comparisons) {
    // Arrays.asList wraps the varargs array so both static entry points share the collection path.
    return builder().addComparisons(Arrays.asList(comparisons));
  }
  
  @Nonnull
  public static Builder builder(@Nonnull Collection<Comparison> comparisons) {
    return builder().addComparisons(comparisons);
  }
  
  public static final class Builder {
    @Nonnull private final List<Comparison> comparisons;
    
    private Builder() {
      comparisons = new ArrayList<>();
    }
    
    @Nonnull
    public Builder addComparison(@Nonnull Comparison comparison) {
      Objects.requireNonNull(comparison);
      
      comparisons.add(comparison);
      
      return this;
    }
    
    @Nonnull
    public Builder addComparisons(@Nonnull Collection<Comparison> comparisons) {
      // Each element goes through addComparison, so a null element throws NullPointerException
      // partway through, with the earlier elements already added.
      for (Comparison comparison : comparisons) {
        addComparison(comparison);
      }
      
      return this;
    }
    
    @Nonnull
    public DefaultAndConjunction build() {
      return new DefaultAndConjunction(this);
    }
  }
}
