/*
 * Stand-in for the maker's validator engine (not served): the rule metrics of one validation. Not
 * the maker's code.
 */
package net.sollatro.validator.engine;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.ToLongFunction;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import net.sollatro.validator.api.model.Diagnostic;
import net.sollatro.validator.api.model.RuleMetrics;
import net.sollatro.validator.api.model.SourceDetails;

/**
 * Counts per domain (dataset, or define.xml element kind) and rule; each rule has one context, its
 * domain. The domains always include the GLOBAL pseudo-domain.
 */
final class EngineRuleMetrics implements RuleMetrics {
    static final String GLOBAL = "GLOBAL";

    private static final class Counts {
        private final Rule rule;
        private int invocations;
        private int executions;
        private int failures;
        private long elapsed;

        Counts(Rule rule) {
            this.rule = rule;
        }
    }

    private final Map<String, Map<String, Counts>> domains = new LinkedHashMap<>();
    private final SourceDetails.Reference reference;

    EngineRuleMetrics(SourceDetails.Reference reference) {
        this.reference = reference;
        addDomain(GLOBAL);
    }

    synchronized void addDomain(String domain) {
        domains.computeIfAbsent(domain, d -> new LinkedHashMap<>());
    }

    /** One check of the rule: executed when it could look at a value, failed when it found an issue. */
    synchronized void count(String domain, Rule rule, boolean executed, boolean failed, long elapsedNanos) {
        Counts counts = domains.computeIfAbsent(domain, d -> new LinkedHashMap<>())
                .computeIfAbsent(rule.getId(), id -> new Counts(rule));
        counts.invocations++;
        counts.executions += executed ? 1 : 0;
        counts.failures += failed ? 1 : 0;
        counts.elapsed += elapsedNanos;
    }

    private Counts counts(String domain, String rule) {
        Map<String, Counts> rules = domains.get(domain);
        return rules == null ? null : rules.get(rule);
    }

    private synchronized long sum(String domain, Diagnostic.Type type, ToLongFunction<Counts> count) {
        return domains.entrySet().stream()
                .filter(entry -> domain == null || entry.getKey().equals(domain))
                .flatMap(entry -> entry.getValue().values().stream())
                .filter(counts -> type == null || counts.rule.getType() == type)
                .mapToLong(count)
                .sum();
    }

    @Override
    public synchronized Set<String> getDomains() {
        return ImmutableSet.copyOf(domains.keySet());
    }

    @Override
    public synchronized Set<String> getDomainRules(String domain) {
        Map<String, Counts> rules = domains.get(domain);
        return rules == null ? ImmutableSet.of() : ImmutableSet.copyOf(rules.keySet());
    }

    @Override
    public synchronized Map<String, Set<String>> getDomainContexts(String domain) {
        ImmutableMap.Builder<String, Set<String>> contexts = ImmutableMap.builder();
        getDomainRules(domain).forEach(rule -> contexts.put(rule, ImmutableSet.of(domain)));
        return contexts.build();
    }

    @Override
    public long getExecutionCount() {
        return sum(null, null, counts -> counts.executions);
    }

    @Override
    public long getFailureCount() {
        return sum(null, null, counts -> counts.failures);
    }

    @Override
    public long getInvocationCount() {
        return sum(null, null, counts -> counts.invocations);
    }

    @Override
    public long getDomainExecutionCount(String domain) {
        return sum(domain, null, counts -> counts.executions);
    }

    @Override
    public long getDomainExecutionCount(String domain, Diagnostic.Type type) {
        return sum(domain, type, counts -> counts.executions);
    }

    @Override
    public long getDomainFailureCount(String domain) {
        return sum(domain, null, counts -> counts.failures);
    }

    @Override
    public long getDomainFailureCount(String domain, Diagnostic.Type type) {
        return sum(domain, type, counts -> counts.failures);
    }

    @Override
    public long getDomainInvocationCount(String domain) {
        return sum(domain, null, counts -> counts.invocations);
    }

    @Override
    public long getDomainInvocationCount(String domain, Diagnostic.Type type) {
        return sum(domain, type, counts -> counts.invocations);
    }

    @Override
    public synchronized int getRuleExecutionCount(String domain, String context, String rule) {
        Counts counts = counts(domain, rule);
        return counts == null ? 0 : counts.executions;
    }

    @Override
    public synchronized int getRuleFailureCount(String domain, String context, String rule) {
        Counts counts = counts(domain, rule);
        return counts == null ? 0 : counts.failures;
    }

    @Override
    public synchronized int getRuleInvocationCount(String domain, String context, String rule) {
        Counts counts = counts(domain, rule);
        return counts == null ? 0 : counts.invocations;
    }

    @Override
    public synchronized long getRuleElapsedCount(String domain, String context, String rule) {
        Counts counts = counts(domain, rule);
        return counts == null ? 0 : counts.elapsed;
    }

    @Override
    public SourceDetails.Reference getRuleReference(String domain, String context, String rule) {
        return reference;
    }

    @Override
    public synchronized String getRuleMessage(String domain, String context, String rule) {
        Counts counts = counts(domain, rule);
        return counts == null ? null : counts.rule.getMessage();
    }

    @Override
    public synchronized Diagnostic.Type getRuleType(String domain, String context, String rule) {
        Counts counts = counts(domain, rule);
        return counts == null ? null : counts.rule.getType();
    }
}
