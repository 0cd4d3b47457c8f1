/*
 * Supplies version 1.1 for the DatasetJsonVersion.V1_1 constant, and every getVersion call returns
 * the same shared Version instance.
 */
package net.sollatro.drawsome.datasets.datasetjson.metadata;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.models.Version;

/**
 * Dataset JSON v1.1 specification metadata.
 */
final class DatasetJsonVersionV11 implements DatasetJsonVersion {

  @Nonnull
  public static final Version VERSION = new Version(1L, 1L);

  @Override
  @Nonnull
  public Version getVersion() {
    return VERSION;
  }

}
