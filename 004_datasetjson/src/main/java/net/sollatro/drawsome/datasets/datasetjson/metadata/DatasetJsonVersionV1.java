/*
 * Supplies version 1.0 for the DatasetJsonVersion.V1_0 constant, and every getVersion call returns
 * the same shared Version instance.
 */
package net.sollatro.drawsome.datasets.datasetjson.metadata;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.models.Version;

/**
 * Dataset JSON v1 specification metadata.
 */
final class DatasetJsonVersionV1 implements DatasetJsonVersion {

  @Nonnull
  public static final Version VERSION = new Version(1L, 0L);

  @Override
  @Nonnull
  public Version getVersion() {
    return VERSION;
  }

}
