/*
 * Read-only rule statistics queried at three levels: overall totals, per domain (optionally
 * narrowed by diagnostic type), and per rule identified by domain, context and rule name. Overall
 * and domain counts are long while per-rule counts are int. Per-rule queries also return the
 * rule's source reference, message, type and elapsed count.
 */
package net.sollatro.validator.api.model;

import java.util.Map;
import java.util.Set;

public interface RuleMetrics {
    Set<String> getDomains();
    Set<String> getDomainRules(String domain);
    Map<String, Set<String>> getDomainContexts(String domain);

    long getExecutionCount();
    long getFailureCount();
    long getInvocationCount();

    long getDomainExecutionCount(String domain);
    long getDomainExecutionCount(String domain, Diagnostic.Type type);
    long getDomainFailureCount(String domain);
    long getDomainFailureCount(String domain, Diagnostic.Type type);
    long getDomainInvocationCount(String domain);
    long getDomainInvocationCount(String domain, Diagnostic.Type type);

    int getRuleExecutionCount(String domain, String context, String rule);
    int getRuleFailureCount(String domain, String context, String rule);
    int getRuleInvocationCount(String domain, String context, String rule);

    long getRuleElapsedCount(String domain, String context, String rule);

    SourceDetails.Reference getRuleReference(String domain, String context, String rule);
    String getRuleMessage(String domain, String context, String rule);
    Diagnostic.Type getRuleType(String domain, String context, String rule);
}
