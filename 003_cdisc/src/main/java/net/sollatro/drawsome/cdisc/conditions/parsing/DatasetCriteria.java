package net.sollatro.drawsome.cdisc.conditions.parsing;

import java.util.Collection;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.conditions.Comparison;

/**
 * Criteria for a dataset.
 */
public interface DatasetCriteria {
  /**
   * The dataset name.
   */
  @Nonnull
  String getDataset();

  /**
   * The dataset criteria.
   */
  @Nonnull
  Collection<Comparison> getComparisons();
}
