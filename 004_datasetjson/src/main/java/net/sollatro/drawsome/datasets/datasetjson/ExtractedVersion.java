/*
 * Immutable result of version detection, pairing the parsed Dataset-JSON version with whether the
 * content is newline-delimited; a null version is rejected on construction.
 */
package net.sollatro.drawsome.datasets.datasetjson;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.models.Version;

public final class ExtractedVersion {

  @Nonnull
  private final Version version;
  /**
   * True when the detector reported one JSON value per line rather than a single document.
   */
  private final boolean newlineDelimited;

  public ExtractedVersion(@Nonnull Version version, boolean newlineDelimited) {

    Objects.requireNonNull(version);

    this.version = version;
    this.newlineDelimited = newlineDelimited;
  }

  @Nonnull
  public Version getVersion() {
    return version;
  }

  public boolean isNewlineDelimited() {
    return newlineDelimited;
  }
}
