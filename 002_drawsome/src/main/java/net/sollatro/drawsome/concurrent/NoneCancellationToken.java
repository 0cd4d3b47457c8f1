/*
 * Supplies one shared token that does nothing: the private constructor leaves getInstance as the
 * only source, and isCancelled answers false even after cancel.
 */
package net.sollatro.drawsome.concurrent;

/**
 * A token that is never cancelled; cancel() has no effect.
 */
final class NoneCancellationToken implements CancellationToken {
  private static final NoneCancellationToken INSTANCE = new NoneCancellationToken();

  private NoneCancellationToken() {
  }

  static NoneCancellationToken getInstance() {
    return INSTANCE;
  }

  @Override
  public boolean isCancelled() {
    return false;
  }

  @Override
  public void cancel() {
  }
}
