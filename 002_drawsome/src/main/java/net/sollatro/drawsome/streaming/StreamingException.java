/*
 * Unchecked exception for streaming read, write and close failures, keeping the underlying cause.
 */
package net.sollatro.drawsome.streaming;

import javax.annotation.Nullable;

public final class StreamingException extends RuntimeException
{
    public StreamingException(@Nullable final String message, @Nullable final Throwable cause)
    {
        super(message, cause);
    }
}
