package net.sollatro.validator.api.events;

import java.util.List;
import java.util.function.Consumer;

import net.sollatro.validator.api.model.Diagnostic;
import net.sollatro.validator.api.model.SourceDetails;

/**
 * Receives diagnostics in batches as lists; complete is an optional end-of-source signal that does
 * nothing by default.
 */
public interface DiagnosticListener extends Consumer<List<Diagnostic>> {
    /**
     * Called when validation of a source has completed.
     * @param sourceDetails {@link SourceDetails}.
     */
    default void complete(final SourceDetails sourceDetails) {}
}
