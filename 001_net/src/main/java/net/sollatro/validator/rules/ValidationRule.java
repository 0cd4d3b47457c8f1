package net.sollatro.validator.rules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.function.Consumer;

import net.sollatro.validator.api.model.Diagnostic;
import net.sollatro.validator.api.model.SourceDetails;
import net.sollatro.validator.data.DataRecord;
import net.sollatro.validator.report.RuleMetadata;

public interface ValidationRule {
    public enum Target {
        Record, Dataset
    }

    /**
     * The annotation is retained at runtime and may only be placed on types, so it can be read
     * reflectively from rule classes.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @java.lang.annotation.Target(ElementType.TYPE)
    @interface RuleAssociation {
        String value();
    }

    /**
     * Returns the rule ID (a means of uniquely identifying it)
     */
    String getID();

    /**
     * If this is a per-record or per-domain check
     */
    Target getTarget();

    /**
     * Returns unique metadata about the rule
     */
    RuleMetadata getMetadata();

    /**
     * Provides common/global information about the source to the rule
     */
    void setup(SourceDetails metadata);

    /**
     * A null consumer means no diagnostics are emitted, and only the pass or fail result is
     * returned.
     */
    default boolean validate(DataRecord record) throws CorruptRuleException {
        return validate(record, null);
    }

    /**
     * Applies the rule against the current record
     *
     * @param notification optional output notification consumer
     * @return <tt>true</tt> if the record failed any validation check(s)
     */
    boolean validate(DataRecord record, Consumer<Diagnostic> notification) throws CorruptRuleException;

    /**
     * As with validate, a null consumer suppresses diagnostics and leaves only the boolean result.
     */
    default boolean validateDataset(SourceDetails details) {
        return validateDataset(details, null);
    }

    /**
     * Applies the rule against the information gathered so far
     *
     * @param notification optional output notification consumer
     * @return <tt>true</tt> if the dataset has any validation errors
     */
    boolean validateDataset(SourceDetails details, Consumer<Diagnostic> notification);
}
