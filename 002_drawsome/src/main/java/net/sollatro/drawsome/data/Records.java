/*
 * Wraps a record in a read-only view, and requireNonNull rejects a null argument at once instead
 * of inside the view.
 */
package net.sollatro.drawsome.data;

import java.util.Objects;

import javax.annotation.Nonnull;

public final class Records {
    private Records() {
    }

    @Nonnull
    public static ReadOnlyRecord unmodifiableRecord(@Nonnull ReadOnlyRecord record) {
        Objects.requireNonNull(record);

        return new UnmodifiableRecord(record);
    }
}
