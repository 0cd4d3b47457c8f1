/*
 * Stand-in for the maker's validator engine (not served): what a data and a define.xml validation
 * share (listeners, events, the result). Not the maker's code.
 */
package net.sollatro.validator.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.google.common.collect.ImmutableList;

import net.sollatro.validator.api.Validation;
import net.sollatro.validator.api.events.DiagnosticListener;
import net.sollatro.validator.api.events.RuleListener;
import net.sollatro.validator.api.events.ValidationEvent;
import net.sollatro.validator.api.model.CancellationToken;
import net.sollatro.validator.api.model.Diagnostic;
import net.sollatro.validator.api.model.SourceDetails;
import net.sollatro.validator.api.model.ValidationResult;

abstract class EngineValidation implements Validation {
    /** Diagnostics are handed on in batches of at most this many. */
    static final int BATCH = 1000;
    /** The rule whose issue says that a source cannot be read: it is rejected, not validated. */
    static final Rule UNREADABLE = new Rule("SD0060", Diagnostic.Type.Reject, "The source cannot be read",
            "The source is missing, or is not a file of its format.", "Format", Collections.emptySet(), null);

    protected final List<SourceDetails> sources = new ArrayList<>();
    protected final EngineRuleMetrics metrics;
    private final ExecutorService service;
    private final List<RuleListener> ruleListeners = new CopyOnWriteArrayList<>();
    private final List<DiagnosticListener> diagnosticListeners = new CopyOnWriteArrayList<>();
    private final List<Consumer<ValidationEvent>> eventListeners = new CopyOnWriteArrayList<>();

    EngineValidation(SourceDetails.Reference reference, ExecutorService service) {
        this.metrics = new EngineRuleMetrics(reference);
        this.service = service;
    }

    /** Reads the sources and reports what the rules find. */
    protected abstract void validate(CancellationToken ct) throws Exception;

    @Override
    public CompletionStage<ValidationResult> executeAsync(CancellationToken ct) {
        Supplier<ValidationResult> task = () -> {
            try {
                validate(ct);
                return new ValidationResult(sources, metrics, null);
            } catch (Exception ex) {
                return new ValidationResult(sources, metrics, ex);
            }
        };
        return service != null ? CompletableFuture.supplyAsync(task, service) : CompletableFuture.supplyAsync(task);
    }

    static void checkCancelled(CancellationToken ct) {
        if (ct != null && ct.isCancellationRequested()) {
            throw new CancellationException("The validation was cancelled");
        }
    }

    protected void templates(List<Rule> rules) {
        for (RuleListener listener : ruleListeners) {
            rules.forEach(listener::acceptTemplate);
            listener.complete();
        }
    }

    protected void event(ValidationEvent.Type type, ValidationEvent.State state, String name, long current, long maximum) {
        EngineEvent event = new EngineEvent(type, state, name, current, maximum);
        eventListeners.forEach(listener -> listener.accept(event));
    }

    /** Hands the batch on and empties it. */
    protected void report(List<Diagnostic> diagnostics) {
        if (!diagnostics.isEmpty()) {
            List<Diagnostic> batch = ImmutableList.copyOf(diagnostics);
            diagnostics.clear();
            diagnosticListeners.forEach(listener -> listener.accept(batch));
        }
    }

    protected void complete(SourceDetails details) {
        diagnosticListeners.forEach(listener -> listener.complete(details));
    }

    /** A source that cannot be read is reported as rejected, with the reason. */
    protected void reject(SourceDetails details, Exception reason) {
        ruleListeners.forEach(listener -> listener.acceptTemplate(UNREADABLE));
        List<Diagnostic> rejected = new ArrayList<>();
        rejected.add(new EngineDiagnostic(UNREADABLE, UNREADABLE.getMessage() + ": " + reason.getMessage(),
                details.getString(SourceDetails.Property.Name), details, null, "Location",
                details.getString(SourceDetails.Property.Location)));
        report(rejected);
        complete(details);
    }

    @Override
    public Validation withRuleCreationListener(RuleListener listener) {
        ruleListeners.add(listener);
        return this;
    }

    @Override
    public Validation withoutRuleCreationListener(RuleListener listener) {
        ruleListeners.remove(listener);
        return this;
    }

    @Override
    public Validation withDiagnosticListener(DiagnosticListener listener) {
        diagnosticListeners.add(listener);
        return this;
    }

    @Override
    public Validation withoutDiagnosticListener(DiagnosticListener listener) {
        diagnosticListeners.remove(listener);
        return this;
    }

    @Override
    public Validation withValidationEventListener(Consumer<ValidationEvent> listener) {
        eventListeners.add(listener);
        return this;
    }

    @Override
    public Validation withoutValidationEventListener(Consumer<ValidationEvent> listener) {
        eventListeners.remove(listener);
        return this;
    }
}
