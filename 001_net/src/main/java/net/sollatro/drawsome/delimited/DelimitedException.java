package net.sollatro.drawsome.delimited;

import javax.annotation.Nullable;

/**
 * An exception thrown due to a specific failure reading or writing the delimited data.
 */
public final class DelimitedException extends RuntimeException {

  /**
   * Initializes a new exception instance.
   *
   * @param message The exception message.
   */
  public DelimitedException(@Nullable String message) {
    // Unchecked, so reader and writer methods can declare it without forcing callers to catch it.
    super(message);
  }

  /**
   * Initializes a new exception instance.
   *
   * @param message The exception message.
   * @param cause   The cause of the exception.
   */
  public DelimitedException(@Nullable String message, @Nullable Throwable cause) {
    // Keeps the underlying I/O or parse failure as the cause.
    super(message, cause);
  }

}
