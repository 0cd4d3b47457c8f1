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
 * Represents the mapping of the loaded standards.
 */
public interface StandardMapper extends AutoCloseable {
    /** Indicates whether this is an empty mapper. */
    default boolean isEmpty() {
        // Emptiness is judged only by the loaded model factories; dataset mappers, documents,
        // comments and methods are not consulted.
        return getStandards().isEmpty();
    }

    /** Returns the primary standard model factory. */
    @Nullable ModelFactory getPrimaryStandard();

    /** Returns the loaded model factories. */
    @Nonnull Collection<ModelFactory> getStandards();

    /** Returns the primary standard metadata. */
    default @Nullable StandardMetadata getPrimaryMetadata() {
        // Each step may yield nothing: no primary factory, no define metadata, or no primary
        // standard in it. Any of these gives null rather than an exception.
        return Optional.ofNullable(getPrimaryStandard())
            .map(ModelFactory::getDefineMetadata)
            .map(DefineMetadata::getPrimaryStandard)
            .orElse(null);
    }

    /** Returns the metadata for the loaded standards. */
    default @Nonnull Collection<StandardMetadata> getMetadata() {
        // Standards of every loaded factory are concatenated in factory order, and duplicates
        // across factories are kept. The returned list is unmodifiable.
        return getStandards().stream()
            .map(ModelFactory::getDefineMetadata)
            .map(DefineMetadata::getStandards)
            .flatMap(Collection::stream)
            .collect(Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList));
    }

    /** Returns the loaded instances of {@link DatasetMapper}. */
    @Nonnull Collection<DatasetMapper> getDatasetMappers();

    /**
     * Finds the instance of {@link DatasetMapper} with the specified name.
     *
     * @return an instance of {@link DatasetMapper}, or null if no match is found
     */
    default @Nullable DatasetMapper getDatasetMapperByName(final @Nonnull String name) {
        // When several mappers share a name, the first in the collection's iteration order wins.
        // Use getDatasetMappersByName to see them all.
        Collection<DatasetMapper> group = getDatasetMappersByName(name);
        return group.stream().findFirst().orElse(null);
    }

    /**
     * Returns all instances of {@link DatasetMapper} with the specified name.
     *
     * @return all instances of {@link DatasetMapper}, or an empty collection
     */
    @Nonnull Collection<DatasetMapper> getDatasetMappersByName(final @Nonnull String name);

    /** Finds an instance of {@link DatasetMapper} mapped to the specified dataset. */
    default @Nullable DatasetMapper findDatasetMapper(final @Nonnull DatasetModel studyDataset) {
        ContextualResolvedDomain resolved = resolveDomain(studyDataset);
        // A dataset that cannot be resolved to a domain yields null instead of an exception.
        return resolved == null? null : findDatasetMapper(resolved.getResolvedDomain());
    }

    /** Finds an instance of {@link DatasetMapper} matching the specified arguments. */
    default @Nullable DatasetMapper findDatasetMapper(final @Nullable ModelFactory define,
                                                      final @Nullable String datasetName,
                                                      final @Nonnull Collection<String> variableNames) {
        ContextualResolvedDomain resolved = resolveDomain(define, datasetName, variableNames);
        return resolved == null? null : findDatasetMapper(resolved.getResolvedDomain());
    }

    /** Finds an instance of {@link DatasetMapper} matching the specified context. */
    default @Nullable DatasetMapper findDatasetMapper(final @Nonnull DatasetContext context) {
        ContextualResolvedDomain resolved = resolveDomain(context);
        return resolved == null? null : findDatasetMapper(resolved.getResolvedDomain());
    }

    /** Finds an instance of {@link DatasetMapper} matching the specified resolved domain. */
    default @Nullable DatasetMapper findDatasetMapper(final @Nullable ResolvedDomain resolvedDomain) {
        if (resolvedDomain == null)
            return null;

        // The domain name is tried before the prototype name, so a mapper registered under the
        // domain itself takes precedence and the prototype is only a fallback. Null names are
        // skipped, and so are names with no mapper.
        return Stream.of(resolvedDomain.getDomainName(), resolvedDomain.getPrototypeName())
            .filter(Objects::nonNull)
            .map(this::getDatasetMapperByName)
            .filter(Objects::nonNull)
            .findFirst()
            .orElse(null);
    }

    /** Resolves the domain of the specified {@link DatasetModel}. */
    default @Nullable ContextualResolvedDomain resolveDomain(final @Nonnull DatasetModel studyDataset) {
        // When no context can be built from the dataset, null is returned and the abstract
        // resolveDomain is never called.
        var context = DatasetContext.from(studyDataset);
        return context == null? null : resolveDomain(context);
    }

    /** Resolves the domain represented by the specified arguments. */
    default @Nullable ContextualResolvedDomain resolveDomain(final @Nullable ModelFactory define,
                                                             final @Nullable String datasetName,
                                                             final @Nonnull Collection<String> variableNames) {
        // Same rule as the dataset overload: no context means null, without resolving.
        var context = DatasetContext.from(define, datasetName, variableNames);
        return context == null? null : resolveDomain(context);
    }

    /** Resolves the domain represented by the specified context elements. */
    @Nullable ContextualResolvedDomain resolveDomain(final @Nonnull DatasetContext context);

    /** Returns all variables in all mapped datasets. */
    @Nonnull Collection<VariableModel> getVariables();

    /** Finds the metadata for the specified study variable model. */
    default @Nullable VariableModel findVariable(final @Nullable VariableModel studyVariable) {
        // Unnamed variables are rejected up front because the dataset mapper looks variables up by
        // name.
        if (studyVariable == null || studyVariable.getName() == null)
            return null;
        // The lookup goes from the variable to its dataset, then to that dataset's mapper, then to
        // the variable by name. A missing dataset or mapper at any step yields null.
        return Optional.of(studyVariable)
            .map(ItemModel::getDataset)
            .map(this::findDatasetMapper)
            .map(m -> m.findVariable(studyVariable.getName()))
            .orElse(null);
    }

    /** Finds the decoded metadata for the specified study variable model. */
    default @Nullable VariableModel findDecodedVariable(final @Nullable VariableModel studyVariable) {
        // Same guard as findVariable. Only the final lookup differs, asking the dataset mapper for
        // the decoded variable.
        if (studyVariable == null || studyVariable.getName() == null)
            return null;
        return Optional.of(studyVariable)
            .map(ItemModel::getDataset)
            .map(this::findDatasetMapper)
            .map(m -> m.findDecodedVariable(studyVariable.getName()))
            .orElse(null);
    }

    /** Returns all value-level metadata in all mapped datasets. */
    @Nonnull Collection<ValueLevelModel> getValueLevel(boolean decoded);

    /** Finds the metadata for the specified study value-level model. */
    default @Nullable ValueLevelModel findValueLevel(final @Nullable ValueLevelModel studyValueLevel) {
        // Unlike findVariable there is no name check here. A null argument, or one without a
        // dataset or a matching mapper, yields null.
        return Optional.ofNullable(studyValueLevel)
            .map(ItemModel::getDataset)
            .map(this::findDatasetMapper)
            .map(m -> m.findValueLevel(studyValueLevel))
            .orElse(null);
    }

    /** Finds the metadata for the specified study item model. */
    default @Nullable ItemModel findItem(final @Nullable ItemModel studyItem) {
        return Optional.ofNullable(studyItem)
            .map(ItemModel::getDataset)
            .map(this::findDatasetMapper)
            .map(m -> m.findItem(studyItem))
            .orElse(null);
    }

    /** Returns the first document with the specified OID. */
    default @Nullable DocumentModel getDocumentByOid(final @Nonnull String oid) {
        // When OIDs are duplicated, the first match in iteration order is returned. The same rule
        // applies to comments and methods below.
        return getDocumentsByOid(oid).stream().findFirst().orElse(null);
    }

    /** Returns all documents with the specified OID. */
    @Nonnull Collection<DocumentModel> getDocumentsByOid(final @Nonnull String oid);

    /** Returns the loaded documents. */
    @Nonnull Collection<DocumentModel> getDocuments();

    /** Returns the first comment with the specified OID. */
    default @Nullable CommentModel getCommentByOid(final @Nonnull String oid) {
        return getCommentsByOid(oid).stream().findFirst().orElse(null);
    }

    /** Returns all comments with the specified OID. */
    @Nonnull Collection<CommentModel> getCommentsByOid(final @Nonnull String oid);

    /** Returns the loaded comments. */
    @Nonnull Collection<CommentModel> getComments();

    /** Returns the first method with the specified OID. */
    default @Nullable MethodModel getMethodByOid(final @Nonnull String oid) {
        return getMethodsByOid(oid).stream().findFirst().orElse(null);
    }

    /** Returns all methods with the specified OID. */
    @Nonnull Collection<MethodModel> getMethodsByOid(final @Nonnull String oid);

    /** Returns the loaded methods. */
    @Nonnull Collection<MethodModel> getMethods();

    /** Closes this mapper. */
    @Override
    void close() throws MappingException;
}
