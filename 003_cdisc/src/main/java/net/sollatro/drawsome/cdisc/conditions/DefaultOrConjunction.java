/*
 * Builds an immutable OR group of AND groups. A Builder collects non-null AND groups in insertion
 * order, and build copies them into an unmodifiable collection, so later Builder changes don't
 * reach an object already built. toString joins each group's text with " OR " and adds no
 * parentheses, so two DefaultComparison-based groups print like A EQ 1 AND B EQ 2 OR C EQ 3. An
 * empty group prints as an empty string.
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
 * Default implementation of an {@link OrConjunction}.
 */
public final class DefaultOrConjunction implements OrConjunction {
  @Nonnull private final Collection<AndConjunction> conjunctions;
  
  private DefaultOrConjunction(@Nonnull Builder builder) {
    // The copy snapshots the Builder's list, so each build call captures only the groups added
    // before it.
    this.conjunctions = Collections.unmodifiableCollection(new ArrayList<>(builder.conjunctions));
  }
  
  @Override
  @Nonnull
  public Collection<AndConjunction> getAndConjunctions() {
    return conjunctions;
  }
  
  @Override
  @Nonnull
  public String toString() {
    return conjunctions.stream()
        .map(Object::toString)
        .collect(Collectors.joining(" OR "));
  }
  
  @Nonnull
  public static Builder builder() {
    return new Builder();
  }
  
  @Nonnull
  public static Builder builder(@Nonnull AndConjunction...conjunctions) {
    // Arrays.asList wraps the varargs array so both static entry points share the collection path.
    return builder().addAndConjunctions(Arrays.asList(conjunctions));
  }
  
  @Nonnull
  public static Builder builder(@Nonnull Collection<AndConjunction> conjunctions) {
    return builder().addAndConjunctions(conjunctions);
  }
  
  public static final class Builder {
    @Nonnull private final List<AndConjunction> conjunctions;
    
    private Builder() {
      conjunctions = new ArrayList<>();
    }
    
    @Nonnull
    public Builder addAndConjunction(@Nonnull AndConjunction conjunctions) {
      Objects.requireNonNull(conjunctions);
      
      this.conjunctions.add(conjunctions);
      
      return this;
    }
    
    @Nonnull
    public Builder addAndConjunctions(@Nonnull Collection<AndConjunction> conjunctions) {
      // Each element goes through addAndConjunction, so a null element throws NullPointerException
      // after the earlier elements have already been added.
      for (AndConjunction comparison : conjunctions) {
        addAndConjunction(comparison);
      }
      
      return this;
    }
    
    @Nonnull
    public DefaultOrConjunction build() {
      return new DefaultOrConjunction(this);
    }
  }
}
