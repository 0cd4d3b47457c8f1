/*
 * Unchecked exception raised across Dataset-JSON handling; one constructor takes only a message,
 * the other also keeps the underlying cause.
 */
package net.sollatro.drawsome.datasets.datasetjson;

import javax.annotation.Nullable;

/**
 * An exception related to Dataset-JSON files.
 */
@SuppressWarnings("WeakerAccess")
public final class DatasetJsonException extends RuntimeException {

  public DatasetJsonException(@Nullable String message) {

    super(message);
  }

  public DatasetJsonException(@Nullable String message, @Nullable Throwable cause) {

    super(message, cause);
  }
}
