/*
 * Stand-in for the maker's validator engine (not served): one issue found. Not the maker's code.
 */
package net.sollatro.validator.engine;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.ImmutableMap;

import net.sollatro.validator.api.model.DataDetails;
import net.sollatro.validator.api.model.Diagnostic;
import net.sollatro.validator.api.model.SourceDetails;

/**
 * An issue a rule found in a record (or in the dataset as a whole), with the value it looked at.
 */
final class EngineDiagnostic implements Diagnostic {
    private final Rule rule;
    private final String message;
    private final String context;
    private final SourceDetails source;
    private final DataDetails data;
    private final Map<String, String> values;
    private final long timestamp = System.currentTimeMillis();

    EngineDiagnostic(Rule rule, String message, String context, SourceDetails source, DataDetails data, String variable,
                     String value) {
        this.rule = rule;
        this.message = message;
        this.context = context;
        this.source = source;
        this.data = data;
        this.values = ImmutableMap.of(variable, value);
    }

    @Override
    public String getId() {
        return rule.getId();
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getDescription() {
        return rule.getDescription();
    }

    @Override
    public String getCategory() {
        return rule.getCategory();
    }

    @Override
    public Type getType() {
        return rule.getType();
    }

    @Override
    public String getContext() {
        return context;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public SourceDetails getSourceDetails() {
        return source;
    }

    @Override
    public DataDetails getDataDetails() {
        return data;
    }

    @Override
    public Set<String> getVariables() {
        return values.keySet();
    }

    @Override
    public String getVariable(String name) {
        return values.get(name);
    }

    @Override
    public Map<String, String> getVariableValues() {
        return values;
    }

    @Override
    public Set<String> getProperties() {
        return Collections.emptySet();
    }

    @Override
    public String getProperty(String name) {
        return null;
    }

    @Override
    public Map<String, String> getPropertyValues() {
        return Collections.emptyMap();
    }
}
