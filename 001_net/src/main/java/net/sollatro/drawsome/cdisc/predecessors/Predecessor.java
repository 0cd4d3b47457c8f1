/*
 * Holds an immutable reference to a source dataset variable, optionally narrowed by equality
 * conditions, and renders it as text of the form DATASET.VARIABLE WHERE condition AND condition.
 * Instances are made only through the nested Builder. Callers set the dataset and variable names,
 * add conditions in order, and then call build, which validates both names and takes a copy of the
 * condition list. asText and toString return the same string, with conditions joined by AND in the
 * order they were added.
 */
package net.sollatro.drawsome.cdisc.predecessors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

public final class Predecessor {

    @Nonnull
    private final String datasetName;

    @Nonnull
    private final String variableName;

    @Nonnull
    private final List<PredecessorCondition> conditions;

    /**
     * Both names must be non-blank when build is called, otherwise IllegalStateException is
     * thrown. The conditions are copied into an unmodifiable list so that later builder calls
     * cannot change this instance.
     */
    private Predecessor(@Nonnull Builder builder) {
        if (StringSupport.isBlank(builder.datasetName)) {
            throw new IllegalStateException("The predecessor dataset name cannot be null.");
        }
        if (StringSupport.isBlank(builder.variableName)) {
            throw new IllegalStateException("The predecessor variable name cannot be null.");
        }
        this.datasetName = builder.datasetName;
        this.variableName = builder.variableName;
        this.conditions = Collections.unmodifiableList(new ArrayList<>(builder.conditions));
    }

    @Nonnull
    public String getDatasetName() {
        return datasetName;
    }

    @Nonnull
    public String getVariableName() {
        return variableName;
    }

    @Nonnull
    public Collection<PredecessorCondition> getConditions() {
        return conditions;
    }

    @Nonnull
    public String asText() {
        StringBuilder builder = new StringBuilder();
        builder.append(datasetName);
        builder.append(".");
        builder.append(variableName);
        // With no conditions the text is just DATASET.VARIABLE, e.g. DM.AGE. With two conditions
        // it becomes DM.AGE WHERE SEX = 'F' AND ARM = 'A'.
        if (!conditions.isEmpty()) {
            builder.append(" WHERE ");
            String conditionText = conditions.stream()
                .map(PredecessorCondition::asText)
                .collect(Collectors.joining(" AND "));
            builder.append(conditionText);
        }
        return builder.toString();
    }

    @Override
    @Nonnull
    public String toString() {
        return asText();
    }

    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * The builder is mutable and can be reused: build may be called more than once, and each call
     * takes its own copy of the conditions collected so far.
     */
    public static final class Builder {

        @Nullable
        private String datasetName;

        @Nullable
        private String variableName;

        @Nonnull
        private final List<PredecessorCondition> conditions = new ArrayList<>();

        private Builder() {}

        @Nonnull
        public Builder setDatasetName(@Nullable String datasetName) {
            this.datasetName = datasetName;
            return this;
        }

        @Nonnull
        public Builder setVariableName(@Nullable String variableName) {
            this.variableName = variableName;
            return this;
        }

        @Nonnull
        public Builder addCondition(@Nonnull PredecessorCondition condition) {
            // A null condition is rejected here with NullPointerException rather than at build
            // time.
            Objects.requireNonNull(condition);
            conditions.add(condition);
            return this;
        }

        @Nonnull
        public Builder addConditions(@Nonnull Collection<PredecessorCondition> conditions) {
            // Conditions go through addCondition one at a time, so a null element stops the loop
            // and the elements before it stay added.
            for (PredecessorCondition condition : conditions) {
                addCondition(condition);
            }
            return this;
        }

        @Nonnull
        public Predecessor build() {
            return new Predecessor(this);
        }

    }

}
