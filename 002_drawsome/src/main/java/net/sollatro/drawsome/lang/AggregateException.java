/*
 * Unchecked exception that carries several causes at once. The first cause in iteration order also
 * becomes the standard getCause, and the full collection is copied into an unmodifiable list. A
 * Builder gathers a message and causes step by step and throws only when at least one cause was
 * added.
 */
package net.sollatro.drawsome.lang;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public final class AggregateException extends RuntimeException
{
    @Nonnull
    private final List<Throwable> causes;

    public AggregateException(@Nullable final String message)
    {
        super(message);

        this.causes = Collections.emptyList();
    }

    public AggregateException(@Nullable final String message, @Nonnull final Collection<Throwable> causes)
    {
        // With no causes, getCause is null and getCauses is empty.
        super(message, causes.stream().findFirst().orElse(null));

        this.causes = Collections.unmodifiableList(new ArrayList<>(causes));
    }

    public AggregateException(@Nonnull final Collection<Throwable> causes)
    {
        // Without an explicit message, Throwable takes the first cause's toString as the message,
        // or null if there is no cause.
        super(causes.stream().findFirst().orElse(null));

        this.causes = Collections.unmodifiableList(new ArrayList<>(causes));
    }

    @Nonnull
    public Collection<Throwable> getCauses()
    {
        return this.causes;
    }

    @Nonnull
    public static Builder builder()
    {
        return new Builder();
    }

    @Nonnull
    public static Builder builder(@Nullable final String message)
    {
        final Builder builder = new Builder();

        builder.setMessage(message);

        return builder;
    }

    public static final class Builder
    {
        @Nullable
        private String message;
        @Nonnull
        private final List<Throwable> causes;

        private Builder()
        {
            this.causes = new ArrayList<>();
        }

        @Nonnull
        public Builder setMessage(@Nullable final String message)
        {
            this.message = message;

            return this;
        }

        @Nonnull
        public Builder addCause(@Nonnull final Throwable cause)
        {
            Objects.requireNonNull(cause);

            this.causes.add(cause);

            return this;
        }

        @Nonnull
        public Builder addCauses(@Nonnull final Collection<? extends Throwable> causes)
        {
            // Each element passes through addCause, so a null element throws NullPointerException
            // after the earlier elements have already been added.
            for (final Throwable cause : causes)
            {
                this.addCause(cause);
            }

            return this;
        }

        public boolean isErrorPresent()
        {
            return !this.causes.isEmpty();
        }

        public void throwIfErrors()
                throws AggregateException
        {
            if (!this.causes.isEmpty())
            {
                throw this.build();
            }
        }

        @Nonnull
        public AggregateException build()
        {
            // A null or whitespace-only message is dropped, so the exception falls back to the
            // first cause's text. Each build copies the current causes, so later additions do not
            // change exceptions already built.
            final String cleanedMessage = StringUtils.stripToNull(this.message);

            if (cleanedMessage == null)
            {
                return new AggregateException(this.causes);
            }
            else
            {
                return new AggregateException(cleanedMessage, this.causes);
            }
        }
    }
}
