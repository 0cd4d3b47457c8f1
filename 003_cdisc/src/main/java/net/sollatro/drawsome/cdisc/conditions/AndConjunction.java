package net.sollatro.drawsome.cdisc.conditions;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * A group of comparisons joined by AND.
 */
public interface AndConjunction {
  /**
   * In the default implementation this list keeps insertion order and may be empty.
   */
  @Nonnull
  List<Comparison> getComparisons();
}
