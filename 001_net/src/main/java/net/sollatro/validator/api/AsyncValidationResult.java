/*
 * Bridges a validation callback and a waiting thread. accept stores the result and releases the
 * latch, and await blocks until that has happened.
 */
package net.sollatro.validator.api;

import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import net.sollatro.validator.api.model.ValidationResult;

/**
 * Hands the result of an asynchronous validation to the thread that waits for it.
 */
public final class AsyncValidationResult implements Consumer<ValidationResult> {
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile ValidationResult result;

    @Override
    public void accept(final ValidationResult result) {
        // The result is stored before the count-down, so a thread released from await always sees
        // it.
        this.result = result;
        done.countDown();
    }

    public ValidationResult await() throws InterruptedException {
        // Blocks with no timeout; once accept has run, every later call returns at once.
        done.await();
        return result;
    }
}
