/*
 * The immutable outcome of one validation run; a null cause marks success.
 */
package net.sollatro.validator.api.model;

import java.util.List;

import com.google.common.collect.ImmutableList;

/**
 * What one validation ended with: the details of every source it read, the rule metrics, and the
 * failure that stopped it, if any.
 */
public final class ValidationResult {
    private final List<SourceDetails> sources;
    private final RuleMetrics ruleMetrics;
    private final Throwable cause;

    public ValidationResult(List<SourceDetails> sources, RuleMetrics ruleMetrics, Throwable cause) {
        // Copied with Guava, so later changes to the caller's list do not show here, and null
        // elements are rejected.
        this.sources = ImmutableList.copyOf(sources);
        this.ruleMetrics = ruleMetrics;
        this.cause = cause;
    }

    /**
     * Exposed as Iterable, so callers can iterate but not index or modify.
     */
    public Iterable<SourceDetails> getSources() {
        return sources;
    }

    public RuleMetrics getRuleMetrics() {
        return ruleMetrics;
    }

    public Throwable getCause() {
        return cause;
    }

    public boolean completedSuccessfully() {
        // A failed run may still carry the sources and metrics gathered before the failure.
        return cause == null;
    }
}
