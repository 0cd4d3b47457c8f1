/*
 * Cancellation flag that callers poll; throwIfCancelled turns a set flag into a
 * CancellationException, while none() returns a shared token and newInstance() a fresh one.
 */
package net.sollatro.drawsome.concurrent;

import java.util.concurrent.CancellationException;

import javax.annotation.Nonnull;

public interface CancellationToken {
  boolean isCancelled();

  void cancel();

  default void throwIfCancelled() {
    if (isCancelled()) {
      throw new CancellationException();
    }
  }

  @Nonnull
  static CancellationToken none() {
    return NoneCancellationToken.getInstance();
  }

  @Nonnull
  static CancellationToken newInstance() {
    return new DefaultCancellationToken();
  }
}
