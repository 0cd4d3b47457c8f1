/*
 * Events and an end marker go into one blocking queue from any thread. The thread that calls await
 * drains the queue, handing each event to every listener in registration order, and returns once
 * it takes the marker.
 */
package net.sollatro.drawsome.concurrent;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

/**
 * One-to-many broadcast queue, in which all listeners run aggregated on a single thread.
 *
 * @param <T> the type of events which will be broadcast
 */
public final class ProducerConsumerQueue<T> {
  /**
   * Private sentinel compared by identity, so no broadcast value can be mistaken for it; broadcast
   * also rejects null.
   */
  @Nonnull private static final Object DONE = new Object();

  @Nonnull private final List<Consumer<T>> listeners = new CopyOnWriteArrayList<>();
  @Nonnull private final BlockingQueue<Object> queue = new LinkedBlockingQueue<>();

  public synchronized void addListener(@Nonnull Consumer<T> fn) {
    Objects.requireNonNull(fn);
    listeners.add(fn);
  }

  public synchronized void addListeners(@Nonnull Collection<Consumer<T>> fns) {
    Objects.requireNonNull(fns);
    fns.forEach(Objects::requireNonNull);
    listeners.addAll(fns);
  }

  public void markComplete() throws InterruptedException {
    queue.put(DONE);
  }

  public void broadcast(@Nonnull T t) throws InterruptedException {
    Objects.requireNonNull(t);
    queue.put(t);
  }

  public void await() throws InterruptedException {
    boolean isDone = false;

    while (!isDone) {
      @SuppressWarnings("unchecked")
      T item = (T) queue.take();

      // Events put after the marker stay queued for a later await; a listener that throws ends the
      // loop and the exception propagates from await.
      if (item == DONE) {
        isDone = true;
      } else {
        for (Consumer<T> listener : listeners) {
          listener.accept(item);
        }
      }
    }
  }
}
