package net.sollatro.validator.api;

import java.util.Collections;
import java.util.concurrent.CompletionStage;
import java.util.function.Consumer;

import net.sollatro.validator.api.events.DiagnosticListener;
import net.sollatro.validator.api.events.RuleListener;
import net.sollatro.validator.api.events.ValidationEvent;
import net.sollatro.validator.api.model.CancellationToken;
import net.sollatro.validator.api.model.ValidationResult;

public interface Validation {
    /** @see #execute(CancellationToken) */
    default ValidationResult execute() {
        return execute(null);
    }

    /**
     * Synchronously executes a Validation.
     *
     * @param ct A {@link CancellationToken} that can be used to cancel the operation.
     * @return The {@link ValidationResult result} of the validation.
     */
    default ValidationResult execute(final CancellationToken ct) {
        final AsyncValidationResult result = new AsyncValidationResult();

        // The result is handed over whether the stage completes normally or exceptionally; on an
        // exception a result that carries its cause is passed.
        executeAsync(ct).whenComplete((r, ex) -> result.accept(ex == null ? r : new ValidationResult(Collections.emptyList(), null, ex)));

        try {
            // Blocks the calling thread until the asynchronous stage has delivered its result.
            return result.await();
        } catch (final InterruptedException ex) {
            // An interrupted wait returns null instead of throwing.
            return null;
        }
    }

    /** @see #executeAsync(CancellationToken) */
    default CompletionStage<ValidationResult> executeAsync() {
        return executeAsync(null);
    }

    /**
     * Asynchronously executes a Validation.
     *
     * @param ct A {@link CancellationToken} that can be used to cancel the operation.
     * @return The {@link ValidationResult result} of the validation.
     */
    CompletionStage<ValidationResult> executeAsync(final CancellationToken ct);

    /**
     * Each with/without pair adds or removes one listener and returns a Validation, so calls can
     * be chained.
     */
    Validation withRuleCreationListener(final RuleListener listener);
    Validation withoutRuleCreationListener(final RuleListener listener);

    Validation withDiagnosticListener(final DiagnosticListener listener);
    Validation withoutDiagnosticListener(final DiagnosticListener listener);

    Validation withValidationEventListener(final Consumer<ValidationEvent> listener);
    Validation withoutValidationEventListener(final Consumer<ValidationEvent> listener);
}
