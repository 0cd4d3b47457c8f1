/*
 * Token backed by an AtomicBoolean, so cancel() on one thread is seen by isCancelled() on others;
 * once set, nothing clears it.
 */
package net.sollatro.drawsome.concurrent;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

final class DefaultCancellationToken implements CancellationToken {
  @Nonnull private final AtomicBoolean isCancelled = new AtomicBoolean(false);

  @Override
  public boolean isCancelled() {
    return isCancelled.get();
  }

  @Override
  public void cancel() {
    isCancelled.set(true);
  }
}
