package net.sollatro.drawsome.cdisc.resolution;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.StandardMetadata;
import net.sollatro.drawsome.cdisc.models.ModelFactory;

/**
 * Represents a standard being identified or resolved against.
 */
public interface StandardContext {
    /**
     * Gets whether the context is operating under default.
     *
     * @return Whether this context is operating under a standard selected by default, usually a CDISC standard of
     * some sort. Otherwise, this will be {@code false} for a user-selected standard.
     */
    boolean isDefault();

    /**
     * "Human name" or code for the standard (e.g., {@code Derived-SEND-3.1}, {@code SEND-3.0}, {@code BAD-1.7},
     * etc.).
     *
     * @return The short names for the standard.
     */
    @Nonnull
    Set<String> getNames();

    /**
     * Obtains a model factory associated with the standard.
     *
     * @return The model factory.
     */
    @Nonnull
    ModelFactory getModelFactory();

    /**
     * Obtains the standard metadata associated with the standard definition, if any exist. These should be
     * available in read only mode.
     *
     * @return The standard metadata associated with the standard or {@code null} if none exist.
     */
    @Nullable
    StandardMetadata getMetadata();
}
