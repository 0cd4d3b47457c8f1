package net.sollatro.drawsome.cdisc.conditions;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * A group of AND conjunctions joined by OR.
 */
public interface OrConjunction {
  /**
   * The default implementation keeps insertion order and may return an empty collection.
   */
  @Nonnull
  Collection<AndConjunction> getAndConjunctions();
}
