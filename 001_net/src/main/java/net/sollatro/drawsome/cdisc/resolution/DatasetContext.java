package net.sollatro.drawsome.cdisc.resolution;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.DatasetModel;
import net.sollatro.drawsome.cdisc.models.ModelFactory;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Represents any data that might be matched against domain descriptions.
 **/
public final class DatasetContext {
    @Nonnull
    private final String datasetName;
    @Nonnull
    private final Set<String> variableNames;
    @Nullable
    private final String datasetClass;
    @Nonnull
    private final Set<String> datasetSubclasses;

    /**
     * The name is checked here rather than in the setter, so a blank name only fails at build()
     * and throws IllegalStateException.
     */
    private DatasetContext(@Nonnull Builder builder) {
        if (StringSupport.isBlank(builder.datasetName))
            throw new IllegalStateException("A dataset name must be provided.");

        datasetName = builder.datasetName;
        // Copied into insertion-ordered sets, so duplicates collapse to their first occurrence.
        // The result cannot be changed through the builder or the getters.
        variableNames = Collections.unmodifiableSet(new LinkedHashSet<>(builder.variableNames));
        datasetClass = builder.datasetClass;
        datasetSubclasses = Collections.unmodifiableSet(new LinkedHashSet<>(builder.datasetSubclasses));
    }

    /**
     * Gets the dataset name.
     *
     * @return the dataset name
     **/
    @Nonnull
    public String getDatasetName() {
        return datasetName;
    }

    /**
     * Gets names of variables in the dataset.
     *
     * @return the variables
     **/
    @Nonnull
    public Set<String> getVariableNames() {
        return variableNames;
    }

    /**
     * Gets the dataset class.
     *
     * @return the value
     **/
    @Nullable
    public String getDatasetClass() {
        return datasetClass;
    }

    /**
     * Gets any defined dataset subclasses.
     *
     * @return the classes
     **/
    @Nonnull
    public Set<String> getDatasetSubclasses() {
        return datasetSubclasses;
    }

    /**
     * Gets the context for a dataset from a standard.
     *
     * @param studyDataset the dataset
     * @return a context, or {@code null} if the dataset name was blank
     **/
    @Nullable
    public static DatasetContext from(@Nonnull DatasetModel studyDataset) {
        // A blank name yields null rather than the IllegalStateException that build() would throw.
        if (StringSupport.isBlank(studyDataset.getName()))
            return null;

        Set<String> variableNames = studyDataset.getVariableNames();

        // Unlike the overload below, names and subclasses from the model are not filtered. A blank
        // one makes the builder throw IllegalArgumentException.
        return DatasetContext.builder()
            .setDatasetName(studyDataset.getName())
            .setDatasetClass(studyDataset.getClassification())
            .addDatasetSubclasses(studyDataset.getSubClassifications())
            .addVariableNames(variableNames)
            .build();
    }

    /**
     * Derives a context from a dataset name and list of variable names, and
     * optionally a standard.
     *
     * @param define the standard, or {@code null}
     * @param datasetName the name of the dataset, or {@code null}
     * @param variableNames the variable names
     * @return a context, or {@code null} when the dataset name was blank
     **/
    @Nullable
    public static DatasetContext from(
        @Nullable ModelFactory define, @Nullable String datasetName, @Nonnull Collection<String> variableNames) {
        if (StringSupport.isBlank(datasetName))
            return null;

        // Blanks are dropped first because addVariableName rejects them. The ordered set also
        // removes duplicates early.
        Set<String> filteredVariableNames =
            variableNames
                .stream()
                .filter(v -> !StringSupport.isBlank(v))
                .collect(Collectors.toCollection(LinkedHashSet::new));

        Builder builder =
            DatasetContext.builder()
                .setDatasetName(datasetName)
                .addVariableNames(filteredVariableNames);

        // With no define, or no dataset of that name in it, the context has no class and no
        // subclasses.
        DatasetModel defineDataset =
            define == null
            ? null
            : define.getDatasetByName(datasetName);

        if (defineDataset != null) {
            builder.setDatasetClass(defineDataset.getClassification());

            // Filtered for the same reason as the variable names: addDatasetSubclass throws on
            // blanks.
            Collection<String> subClassifications =
                defineDataset
                    .getSubClassifications()
                    .stream()
                    .filter(s -> !StringSupport.isBlank(s))
                    .collect(Collectors.toList());

            builder.addDatasetSubclasses(subClassifications);
        }

        return builder.build();
    }

    /**
     * Gets a new builder for a domain context.
     *
     * @return a builder
     **/
    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * A builder for dataset contexts.
     **/
    public static final class Builder {
        @Nonnull
        private final List<String> variableNames = new ArrayList<>();
        @Nonnull
        private final List<String> datasetSubclasses = new ArrayList<>();
        @Nullable
        private String datasetName;
        @Nullable
        private String datasetClass;

        private Builder() {}

        /**
         * Sets the dataset name.
         *
         * @param datasetName the dataset name, or {@code null}
         * @return this builder
         **/
        @Nonnull
        public Builder setDatasetName(@Nullable String datasetName) {
            this.datasetName = datasetName;
            return this;
        }

        /**
         * Adds a dataset variable name.
         *
         * @param variableName the variable name
         * @return this builder
         * @throws IllegalArgumentException when the variable name is blank
         **/
        @Nonnull
        public Builder addVariableName(@Nonnull String variableName) {
            // Surrounding whitespace is removed before the value is stored. All-whitespace input
            // counts as blank.
            variableName = StringSupport.stripToNull(variableName);
            if (variableName == null)
                throw new IllegalArgumentException("The variable name cannot be blank.");

            variableNames.add(variableName);
            return this;
        }

        /**
         * Adds dataset variable names.
         *
         * @param variableNames the variable names
         * @return this builder
         * @throws IllegalArgumentException when any variable name is blank
         **/
        @Nonnull
        public Builder addVariableNames(@Nonnull Collection<String> variableNames) {
            for (String variableName : variableNames) {
                addVariableName(variableName);
            }
            return this;
        }

        /**
         * Sets the dataset class.
         *
         * @param datasetClass the value, or {@code null}
         * @return this builder
         **/
        @Nonnull
        public Builder setDatasetClass(@Nullable String datasetClass) {
            // A blank class is stored as null rather than rejected, unlike variable names and
            // subclasses.
            this.datasetClass = StringSupport.stripToNull(datasetClass);
            return this;
        }

        /**
         * Adds a dataset subclass.
         *
         * @param subclass the subclass
         * @return this builder
         * @throws IllegalArgumentException when the subclass is blank
         **/
        @Nonnull
        public Builder addDatasetSubclass(@Nonnull String subclass) {
            subclass = StringSupport.stripToNull(subclass);
            if (subclass == null)
                throw new IllegalArgumentException("The subclass cannot be blank.");

            datasetSubclasses.add(subclass);
            return this;
        }

        /**
         * Adds dataset subclasses.
         *
         * @param subclasses the subclasses
         * @return this builder
         * @throws IllegalArgumentException when any subclass is blank
         **/
        @Nonnull
        public Builder addDatasetSubclasses(@Nonnull Collection<String> subclasses) {
            for (String subclass : subclasses) {
                addDatasetSubclass(subclass);
            }
            return this;
        }

        /**
         * Builds the context, reflecting any values set on this builder.
         *
         * @return a newly allocated context
         **/
        @Nonnull
        public DatasetContext build() {
            return new DatasetContext(this);
        }
    }
}
