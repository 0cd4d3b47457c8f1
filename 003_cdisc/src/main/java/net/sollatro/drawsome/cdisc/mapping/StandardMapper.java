package net.sollatro.drawsome.cdisc.mapping;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.DefineMetadata;
import net.sollatro.drawsome.cdisc.metadata.StandardMetadata;
import net.sollatro.drawsome.cdisc.models.CommentModel;
import net.sollatro.drawsome.cdisc.models.DatasetModel;
import net.sollatro.drawsome.cdisc.models.DocumentModel;
import net.sollatro.drawsome.cdisc.models.ItemModel;
import net.sollatro.drawsome.cdisc.models.MethodModel;
import net.sollatro.drawsome.cdisc.models.ModelFactory;
import net.sollatro.drawsome.cdisc.models.ValueLevelModel;
import net.sollatro.drawsome.cdisc.models.VariableModel;
import net.sollatro.drawsome.cdisc.resolution.ContextualResolvedDomain;
import net.sollatro.drawsome.cdisc.resolution.DatasetContext;
import net.sollatro.drawsome.cdisc.resolution.ResolvedDomain;

/**
 * Allows supported metadata elements to be mapped to a standard.
 */
public interface StandardMapper
        extends AutoCloseable {
    /**
     * Checks if the mapper contains no standards.
     *
     * @return {@code true} if the mapper contains no standards.
     */
    default boolean isEmpty() {
        // Emptiness depends only on the standards; dataset mappers, documents and the like are not
        // consulted.
        return getStandards().isEmpty();
    }

    /**
     * Gets the primary standard.
     *
     * @return The primary standard, {@code null} if the mapper is empty.
     */
    @Nullable
    ModelFactory getPrimaryStandard();

    /**
     * Gets the standards.
     *
     * @return An unmodifiable collection of standards.
     */
    @Nonnull
    Collection<ModelFactory> getStandards();

    /**
     * Gets the primary standard metadata.
     *
     * @return The primary standard metadata, {@code null} if the mapper is empty.
     */
    @Nullable
    default StandardMetadata getPrimaryMetadata() {
        // A null at any step gives null: no primary standard, no define metadata, or no primary
        // standard inside that metadata.
        return Optional.ofNullable(getPrimaryStandard())
                .map(ModelFactory::getDefineMetadata)
                .map(DefineMetadata::getPrimaryStandard)
                .orElse(null);
    }

    /**
     * Gets the standard metadata.
     *
     * @return An unmodifiable collection of standard metadata.
     */
    @Nonnull
    default Collection<StandardMetadata> getMetadata() {
        // Standards of every factory are flattened in the order of getStandards(). Duplicates
        // across factories are kept.
        return getStandards().stream()
                .map(ModelFactory::getDefineMetadata)
                .map(DefineMetadata::getStandards)
                .flatMap(Collection::stream)
                .collect(Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList));
    }

    /**
     * Gets all of the {@link DatasetMapper datasets mappers}.
     *
     * @return An unmodifiable collection of dataset mappers.
     * @see #getDatasetMapperByName(String)
     */
    @Nonnull
    Collection<DatasetMapper> getDatasetMappers();

    /**
     * Gets the {@link DatasetMapper} matching the dataset name.
     *
     * @param name The dataset name.
     * @return The corresponding {@link DatasetMapper} if it exists, {@code null} otherwise.
     */
    @Nullable
    default DatasetMapper getDatasetMapperByName(@Nonnull String name) {
        // When several mappers share the name, the first in that collection's iteration order is
        // returned.
        final Collection<DatasetMapper> group = getDatasetMappersByName(name);
        return group.stream().findFirst().orElse(null);
    }

    /**
     * Gets the {@link DatasetMapper dataset mappers} matching the dataset name.
     *
     * @param name The dataset name.
     * @return The associated {@link DatasetMapper datasets mappers} if it exists. Otherwise, an empty collection.
     * @see #getDatasetMappers()
     */
    @Nonnull
    Collection<DatasetMapper> getDatasetMappersByName(@Nonnull String name);

    /**
     * Finds a {@link DatasetMapper} for the study dataset.
     *
     * @param studyDataset The study dataset.
     * @return The corresponding dataset mapper or {@code null} if one could not be found.
     */
    @Nullable
    default DatasetMapper findDatasetMapper(@Nonnull DatasetModel studyDataset) {
        // The dataset is resolved first. If it cannot be resolved, no mapper is looked up and null
        // is returned.
        final ContextualResolvedDomain resolved = resolveDomain(studyDataset);
        return (resolved == null) ? null : findDatasetMapper(resolved.getResolvedDomain());
    }

    /**
     * Finds a {@link DatasetMapper} for the study dataset.
     *
     * @param define        The define.
     * @param datasetName   The dataset name.
     * @param variableNames The variable names in the dataset.
     * @return The corresponding dataset mapper or {@code null} if one could not be found.
     */
    @Nullable
    default DatasetMapper findDatasetMapper(@Nullable ModelFactory define, @Nullable String datasetName,
                                            @Nonnull Collection<String> variableNames) {
        // Same resolve-then-look-up path as the dataset overload, built from loose define, name
        // and variable names.
        final ContextualResolvedDomain resolved = resolveDomain(define, datasetName, variableNames);
        return (resolved == null) ? null : findDatasetMapper(resolved.getResolvedDomain());
    }

    /**
     * Finds a {@link DatasetMapper} for the study dataset.
     *
     * @param context The dataset context.
     * @return The corresponding dataset mapper or {@code null} if one could not be found.
     */
    @Nullable
    default DatasetMapper findDatasetMapper(@Nonnull DatasetContext context) {
        final ContextualResolvedDomain resolved = resolveDomain(context);
        return (resolved == null) ? null : findDatasetMapper(resolved.getResolvedDomain());
    }

    /**
     * Finds a {@link DatasetMapper} for the resolved domain.
     *
     * @param resolvedDomain The resolved domain.
     * @return The corresponding dataset mapper or {@code null} if one could not be found.
     */
    @Nullable
    default DatasetMapper findDatasetMapper(@Nullable ResolvedDomain resolvedDomain) {
        // A null resolved domain is allowed, so the resolveDomain overloads can feed in their
        // result directly.
        if (resolvedDomain == null) {
            return null;
        }
        // The domain name is tried before the prototype name, so a domain without its own mapper
        // falls back to its prototype's mapper. Null names are skipped.
        return Stream.of(resolvedDomain.getDomainName(), resolvedDomain.getPrototypeName())
                .filter(Objects::nonNull)
                .map(this::getDatasetMapperByName)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

    /**
     * Resolves the domain of the study dataset.
     *
     * @param studyDataset The study dataset.
     * @return The contextual resolved domain, {@code null} if the dataset cannot be resolved.
     */
    @Nullable
    default ContextualResolvedDomain resolveDomain(@Nonnull DatasetModel studyDataset) {
        // DatasetContext.from may yield null, which ends resolution with null.
        final DatasetContext context = DatasetContext.from(studyDataset);
        return (context == null) ? null : resolveDomain(context);
    }

    /**
     * Resolves the domain of the study dataset.
     *
     * @param define        The define.
     * @param datasetName   The dataset name.
     * @param variableNames The variable names.
     * @return The contextual resolved domain, {@code null} if the dataset cannot be resolved.
     */
    @Nullable
    default ContextualResolvedDomain resolveDomain(@Nullable ModelFactory define, @Nullable String datasetName,
                                                   @Nonnull Collection<String> variableNames) {
        // A null define or dataset name is passed on to DatasetContext.from; any null context it
        // returns becomes a null result.
        final DatasetContext context = DatasetContext.from(define, datasetName, variableNames);
        return (context == null) ? null : resolveDomain(context);
    }

    /**
     * Resolves the domain of the study dataset.
     *
     * @param context The dataset context.
     * @return The contextual resolved domain, {@code null} if the dataset cannot be resolved.
     */
    @Nullable
    ContextualResolvedDomain resolveDomain(@Nonnull DatasetContext context);

    /**
     * Gets all the variables in the standard.
     *
     * @return An unmodifiable collection of variables.
     * @see #findVariable(VariableModel)
     */
    @Nonnull
    Collection<VariableModel> getVariables();

    /**
     * Finds the equivalent variable in this standard for the study variable.
     *
     * @param studyVariable The study variable.
     * @return The equivalent variable in this standard, or {@code null} if one could not be found.
     */
    @Nullable
    default VariableModel findVariable(@Nullable VariableModel studyVariable) {
        // The variable name is the lookup key in the dataset mapper, so a nameless variable cannot
        // be matched.
        if (studyVariable == null || studyVariable.getName() == null) {
            return null;
        }
        // A variable with no dataset, or whose dataset has no mapper, gives null.
        return Optional.of(studyVariable)
                .map(ItemModel::getDataset)
                .map(this::findDatasetMapper)
                .map(m -> m.findVariable(studyVariable.getName()))
                .orElse(null);
    }

    /**
     * Finds the equivalent decoded variable in this standard for the study variable.
     *
     * @param studyVariable The study variable.
     * @return The equivalent decoded variable in this standard, or {@code null} if one could not be found.
     * @see #findVariable(VariableModel)
     */
    @Nullable
    default VariableModel findDecodedVariable(@Nullable VariableModel studyVariable) {
        // Same path as findVariable, but asks the dataset mapper for the decoded counterpart of
        // the name.
        if (studyVariable == null || studyVariable.getName() == null) {
            return null;
        }
        return Optional.of(studyVariable)
                .map(ItemModel::getDataset)
                .map(this::findDatasetMapper)
                .map(m -> m.findDecodedVariable(studyVariable.getName()))
                .orElse(null);
    }

    /**
     * Gets all the value level elements in the standard.
     *
     * @return An unmodifiable collection of value level elements.
     * @see #findValueLevel(ValueLevelModel)
     */
    @Nonnull
    Collection<ValueLevelModel> getValueLevel();

    /**
     * Finds the equivalent value level element in this standard for the study value level.
     *
     * @param studyValueLevel The study value level element.
     * @return The equivalent value level element in this standard, or {@code null} if one could not be found.
     */
    @Nullable
    default ValueLevelModel findValueLevel(@Nullable ValueLevelModel studyValueLevel) {
        // Unlike findVariable, there is no name check here; the whole value level element goes to
        // the dataset mapper.
        return Optional.ofNullable(studyValueLevel)
                .map(ItemModel::getDataset)
                .map(this::findDatasetMapper)
                .map(m -> m.findValueLevel(studyValueLevel))
                .orElse(null);
    }

    /**
     * Finds the equivalent item in this standard for the study item.
     *
     * @param studyItem The study item.
     * @return The equivalent item in this standard, or {@code null} if one could not be found.
     */
    @Nullable
    default ItemModel findItem(@Nullable ItemModel studyItem) {
        // Works for any item kind; the dataset mapper decides how the item is matched.
        return Optional.ofNullable(studyItem)
                .map(ItemModel::getDataset)
                .map(this::findDatasetMapper)
                .map(m -> m.findItem(studyItem))
                .orElse(null);
    }

    /**
     * Gets the document matching the OID.
     *
     * @param oid The OID.
     * @return The corresponding document if it exists, {@code null} otherwise.
     */
    @Nullable
    default DocumentModel getDocumentByOid(@Nonnull String oid) {
        // With several matches, the first in the collection's iteration order wins.
        return getDocumentsByOid(oid).stream().findFirst().orElse(null);
    }

    /**
     * Gets the documents matching the OID.
     *
     * @param oid The OID.
     * @return The associated documents if it exists, an empty collection otherwise.
     * @see #getDocuments()
     */
    @Nonnull
    Collection<DocumentModel> getDocumentsByOid(@Nonnull String oid);

    /**
     * Gets all of the documents.
     *
     * @return The documents in this standard.
     * @see #getDocumentsByOid(String)
     */
    @Nonnull
    Collection<DocumentModel> getDocuments();

    /**
     * Gets the comment matching the OID.
     *
     * @param oid The OID.
     * @return The corresponding comment if it exists, {@code null} otherwise.
     */
    @Nullable
    default CommentModel getCommentByOid(@Nonnull String oid) {
        // With several matches, the first in the collection's iteration order wins.
        return getCommentsByOid(oid).stream().findFirst().orElse(null);
    }

    /**
     * Gets the comments matching the OID.
     *
     * @param oid The OID.
     * @return The associated comments if it exists, an empty collection otherwise.
     * @see #getComments()
     */
    @Nonnull
    Collection<CommentModel> getCommentsByOid(@Nonnull String oid);

    /**
     * Gets all of the comments.
     *
     * @return The comments in this standard.
     * @see #getCommentsByOid(String)
     */
    @Nonnull
    Collection<CommentModel> getComments();

    /**
     * Gets the method matching the OID.
     *
     * @param oid The OID.
     * @return The corresponding method if it exists, {@code null} otherwise.
     */
    @Nullable
    default MethodModel getMethodByOid(@Nonnull String oid) {
        // With several matches, the first in the collection's iteration order wins.
        return getMethodsByOid(oid).stream().findFirst().orElse(null);
    }

    /**
     * Gets methods matching the OID.
     *
     * @param oid The OID.
     * @return The associated methods if it exists, an empty collection otherwise.
     * @see #getMethods()
     */
    @Nonnull
    Collection<MethodModel> getMethodsByOid(@Nonnull String oid);

    /**
     * Gets all of the methods.
     *
     * @return The methods in this standard.
     * @see #getMethodsByOid(String)
     */
    @Nonnull
    Collection<MethodModel> getMethods();

    /**
     * Closes the mapper.
     *
     * @throws MappingException If the mapper could not be closed.
     */
    @Override
    void close()
            throws MappingException;
}
