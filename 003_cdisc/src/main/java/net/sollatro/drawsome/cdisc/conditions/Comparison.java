package net.sollatro.drawsome.cdisc.conditions;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * A single comparison of an identifier against values.
 */
public interface Comparison {
  @Nonnull
  String getIdentifier();
  
  @Nonnull
  Comparator getComparator();
  
  /**
   * For DefaultComparison this is empty for null checks, holds exactly one value unless the
   * comparator is multi-value, and keeps insertion order.
   */
  @Nonnull
  Collection<String> getValues();
}
