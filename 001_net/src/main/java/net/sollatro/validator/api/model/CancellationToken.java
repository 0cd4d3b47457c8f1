/*
 * One-way cancellation flag; volatile makes a request made on one thread visible to threads that
 * poll it.
 */
package net.sollatro.validator.api.model;

public class CancellationToken {
    private volatile boolean isCancellationRequested = false;

    public void requestCancellation() {
        isCancellationRequested = true;
    }

    public boolean isCancellationRequested() {
        return isCancellationRequested;
    }
}
