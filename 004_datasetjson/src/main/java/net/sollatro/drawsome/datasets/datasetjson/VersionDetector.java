/*
 * Contract for finding the Dataset-JSON version of a file or a stream; a stream has no extension,
 * so its caller states whether it is newline-delimited.
 */
package net.sollatro.drawsome.datasets.datasetjson;

import java.io.InputStream;
import java.nio.file.Path;

import javax.annotation.Nonnull;

public interface VersionDetector {

  @Nonnull
  ExtractedVersion detectVersion(@Nonnull Path path) throws DatasetJsonException;

  /**
   * Treats the stream as a regular, not newline-delimited, document.
   */
  @Nonnull
  default ExtractedVersion detectVersion(@Nonnull InputStream inputStream) throws DatasetJsonException {

    return detectVersion(inputStream, false);
  }

  @Nonnull
  ExtractedVersion detectVersion(@Nonnull InputStream inputStream, boolean isNewlineDelimited)
      throws DatasetJsonException;
}
