/*
 * Defines the two supported Dataset JSON versions, 1.0 and 1.1, as shared constants, and maps a
 * Version back to one of them.
 */
package net.sollatro.drawsome.datasets.datasetjson.metadata;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.Version;

/**
 * API of the Dataset JSON versions.
 */
public interface DatasetJsonVersion {

  @Nonnull
  DatasetJsonVersion V1_0 = new DatasetJsonVersionV1();

  @Nonnull
  DatasetJsonVersion V1_1 = new DatasetJsonVersionV11();

  @Nonnull
  Version getVersion();

  @Nullable
  static DatasetJsonVersion fromVersion(@Nonnull Version version) {
    Objects.requireNonNull(version);

    // Only the minor form from asMinor(true) is compared, so any other minor form returns null.
    Version minorVersion = version.asMinor(true);
    if (V1_0.getVersion().equals(minorVersion)) {
      return V1_0;
    } else if (V1_1.getVersion().equals(minorVersion)) {
      return V1_1;
    } else {
      return null;
    }
  }

}
