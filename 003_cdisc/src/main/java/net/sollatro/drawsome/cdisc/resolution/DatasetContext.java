/*
 * Describes a dataset for domain resolution: its name, variable names, class and subclasses. The
 * Builder collects trimmed values into lists, and build hands them to the private constructor,
 * which checks the name and freezes de-duplicated, insertion-ordered copies. The two from
 * factories fill a builder either from a DatasetModel or from a define ModelFactory plus raw
 * variable names. Both return null instead of throwing when the dataset name is blank.
 */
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

import org.apache.commons.lang3.StringUtils;

public final class DatasetContext {

    @Nonnull private final String datasetName;
    @Nonnull private final Set<String> variableNames;
    @Nullable private final String datasetClass;
    @Nonnull private final Set<String> datasetSubclasses;

    private DatasetContext(@Nonnull final Builder builder) {
        // Checked here rather than in setDatasetName, so a missing or blank name fails only at
        // build time, with IllegalStateException.
        if (StringUtils.isBlank(builder.datasetName)) {
            throw new IllegalStateException("A dataset name must be provided.");
        }

        this.datasetName = builder.datasetName;
        // LinkedHashSet drops duplicates and keeps first-seen order: adding "AGE", " AGE " and
        // "SEX" yields [AGE, SEX], because the builder trims each name first.
        this.variableNames = Collections.unmodifiableSet(new LinkedHashSet<>(builder.variableNames));
        this.datasetClass = builder.datasetClass;
        this.datasetSubclasses = Collections.unmodifiableSet(new LinkedHashSet<>(builder.datasetSubclasses));
    }

    @Nonnull
    public String getDatasetName() {
        return datasetName;
    }

    @Nonnull
    public Set<String> getVariableNames() {
        return variableNames;
    }

    @Nullable
    public String getDatasetClass() {
        return datasetClass;
    }

    @Nonnull
    public Set<String> getDatasetSubclasses() {
        return datasetSubclasses;
    }

    @Nullable
    public static DatasetContext from(@Nonnull final DatasetModel studyDataset) {
        // A blank name returns null instead of letting build throw. Variable names and subclasses
        // from the model are passed on unfiltered, so a blank entry among them makes the builder
        // throw IllegalArgumentException.
        if (StringUtils.isBlank(studyDataset.getName())) return null;

        final Set<String> variableNames = studyDataset.getVariableNames();

        return DatasetContext.builder()
            .setDatasetName(studyDataset.getName())
            .setDatasetClass(studyDataset.getClassification())
            .addDatasetSubclasses(studyDataset.getSubClassifications())
            .addVariableNames(variableNames)
            .build();
    }

    @Nullable
    public static DatasetContext from(
            @Nullable final ModelFactory define,
            @Nullable final String datasetName,
            @Nonnull final Collection<String> variableNames) {

        if (StringUtils.isBlank(datasetName)) return null;

        // Blank and null names are dropped here, so addVariableName never throws for them: ["AGE",
        // "", null] keeps only AGE.
        final Set<String> filteredVariableNames = variableNames.stream()
            .filter(v -> !StringUtils.isBlank(v))
            .collect(Collectors.toCollection(LinkedHashSet::new));

        final var builder = builder()
            .setDatasetName(datasetName)
            .addVariableNames(filteredVariableNames);

        // Class and subclasses come only from the define. With no define, or no dataset of that
        // name in it, the context has a null class and no subclasses.
        final DatasetModel defineDataset = define == null ? null : define.getDatasetByName(datasetName);

        if (defineDataset != null) {
            builder.setDatasetClass(defineDataset.getClassification());

            // Filtered like the variable names, so blank subclasses are skipped rather than
            // rejected by addDatasetSubclass.
            var subClassifications = defineDataset.getSubClassifications().stream()
                .filter(s -> !StringUtils.isBlank(s))
                .collect(Collectors.toList());

            builder.addDatasetSubclasses(subClassifications);
        }

        return builder.build();
    }

    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * The lists keep duplicates and call order until build. The builder can go on being used
     * afterwards, because the constructor copies them.
     */
    public static final class Builder {
        @Nonnull private final List<String> variableNames;
        @Nonnull private final List<String> datasetSubclasses;

        @Nullable private String datasetName;
        @Nullable private String datasetClass;

        private Builder() {
            variableNames = new ArrayList<>();
            datasetSubclasses = new ArrayList<>();
        }

        @Nonnull
        public Builder setDatasetName(@Nullable final String datasetName) {
            this.datasetName = datasetName;
            return this;
        }

        @Nonnull
        public Builder addVariableName(@Nonnull String variableName) {
            // Trimming first drops surrounding whitespace and turns a null, empty or
            // whitespace-only name into a rejection.
            variableName = StringUtils.trimToNull(variableName);

            if (variableName == null) {
                throw new IllegalArgumentException("The variable name cannot be blank.");
            }

            variableNames.add(variableName);
            return this;
        }

        @Nonnull
        public Builder addVariableNames(@Nonnull final Collection<String> variableNames) {
            // Stops with the exception at the first blank name; names before it stay added.
            for (final var variableName : variableNames) {
                addVariableName(variableName);
            }

            return this;
        }

        @Nonnull
        public Builder setDatasetClass(@Nullable final String datasetClass) {
            // A blank class is stored as null, so getDatasetClass returns either a trimmed value
            // or null.
            this.datasetClass = StringUtils.trimToNull(datasetClass);
            return this;
        }

        @Nonnull
        public Builder addDatasetSubclass(@Nonnull String subclass) {
            subclass = StringUtils.trimToNull(subclass);

            if (subclass == null) {
                throw new IllegalArgumentException("The subclass cannot be blank.");
            }

            datasetSubclasses.add(subclass);
            return this;
        }

        @Nonnull
        public Builder addDatasetSubclasses(@Nonnull final Collection<String> subclasses) {
            for (final var subclass : subclasses) {
                addDatasetSubclass(subclass);
            }

            return this;
        }

        @Nonnull
        public DatasetContext build() {
            return new DatasetContext(this);
        }
    }
}
