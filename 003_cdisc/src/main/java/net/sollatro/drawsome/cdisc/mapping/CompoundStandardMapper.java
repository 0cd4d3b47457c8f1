/*
 * Presents several standard mappers as one. combine removes duplicates, sorts by primary standard
 * from highest to lowest, and wraps the result only when at least two remain; none gives an empty
 * mapper and one is returned unwrapped. Single-result lookups return the first non-null answer in
 * that order, so the highest-ordered standard wins. Collection lookups concatenate every mapper's
 * results into an unmodifiable list, and close closes the mappers in the same order.
 */
package net.sollatro.drawsome.cdisc.mapping;

import static java.util.Comparator.comparing;
import static java.util.Comparator.nullsFirst;
import static java.util.Objects.requireNonNull;
import static java.util.stream.Collectors.collectingAndThen;
import static java.util.stream.Collectors.toList;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.DefineMetadata;
import net.sollatro.drawsome.cdisc.models.CommentModel;
import net.sollatro.drawsome.cdisc.models.DatasetModel;
import net.sollatro.drawsome.cdisc.models.DocumentModel;
import net.sollatro.drawsome.cdisc.models.MethodModel;
import net.sollatro.drawsome.cdisc.models.ModelFactory;
import net.sollatro.drawsome.cdisc.models.ValueLevelModel;
import net.sollatro.drawsome.cdisc.models.VariableModel;
import net.sollatro.drawsome.cdisc.resolution.ContextualResolvedDomain;
import net.sollatro.drawsome.cdisc.resolution.DatasetContext;
import net.sollatro.drawsome.cdisc.resolution.DomainResolver;

public final class CompoundStandardMapper implements StandardMapper {
    /**
     * Orders model factories by their define metadata, using the comparator that DefineMetadata
     * supplies.
     */
    @Nonnull
    private static final Comparator<ModelFactory> FACTORY_COMPARATOR = comparing(ModelFactory::getDefineMetadata, DefineMetadata.getComparator());
    /**
     * Places mappers without a primary standard first. combine reverses it, so they end up last
     * and cannot win a first-match lookup ahead of a mapper that has one.
     */
    @Nonnull
    private static final Comparator<StandardMapper> COMPARATOR = comparing(StandardMapper::getPrimaryStandard, nullsFirst(FACTORY_COMPARATOR));
    /**
     * Holds at least two distinct mappers, highest priority first, since combine is the only
     * caller of the constructor.
     */
    @Nonnull
    private final List<StandardMapper> mappers;

    private CompoundStandardMapper(@Nonnull List<StandardMapper> mappers) {
        this.mappers = mappers;
    }

    @Nonnull
    public static StandardMapper combine(@Nonnull StandardMapper... mappers) {
        return combine(Arrays.asList(mappers));
    }

    /**
     * Passes no domain resolver, which only matters when the collection is empty.
     */
    @Nonnull
    public static StandardMapper combine(@Nonnull Collection<? extends StandardMapper> mappers) {
        return combine(null, mappers);
    }

    @Nonnull
    public static StandardMapper combine(@Nullable DomainResolver domainResolver, @Nonnull StandardMapper... mappers) {
        return combine(domainResolver, Arrays.asList(mappers));
    }

    /**
     * domainResolver reaches only the empty result; when any mapper is given it is not used.
     * distinct relies on equals, so the same mapper passed twice counts once.
     */
    @Nonnull
    public static StandardMapper combine(
            @Nullable DomainResolver domainResolver,
            @Nonnull Collection<? extends StandardMapper> mappers) {
        // Highest-ordered primary standard first, so it wins in first-match lookups
        List<StandardMapper> sorted = mappers.stream()
                .distinct()
                .sorted(COMPARATOR.reversed())
                .collect(toList());
        if (sorted.isEmpty()) {
            return new EmptyStandardMapper(domainResolver);
        }
        // A lone mapper is handed back as is, not wrapped.
        if (sorted.size() == 1) {
            return sorted.get(0);
        }

        return new CompoundStandardMapper(sorted);
    }

    @Override
    @Nullable
    public ModelFactory getPrimaryStandard() {
        return mappers.stream()
                .map(StandardMapper::getPrimaryStandard)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

    @Override
    @Nonnull
    public Collection<ModelFactory> getStandards() {
        // Concatenates in priority order without removing duplicates.
        return mappers.stream()
                .map(StandardMapper::getStandards)
                .flatMap(Collection::stream)
                .collect(collectingAndThen(toList(), Collections::unmodifiableList));
    }

    @Override
    @Nonnull
    public Collection<DatasetMapper> getDatasetMappers() {
        return mappers.stream()
                .map(StandardMapper::getDatasetMappers)
                .flatMap(Collection::stream)
                .collect(collectingAndThen(toList(), Collections::unmodifiableList));
    }

    @Override
    @Nonnull
    public Collection<DatasetMapper> getDatasetMappersByName(@Nonnull String name) {
        return mappers.stream()
                .map(m -> m.getDatasetMappersByName(name))
                .flatMap(Collection::stream)
                .collect(collectingAndThen(toList(), Collections::unmodifiableList));
    }

    /**
     * Asks the mappers in priority order. The stream is lazy, so findFirst stops at the first
     * non-null result and later mappers are never queried.
     */
    @Nullable
    @Override
    public DatasetMapper findDatasetMapper(@Nonnull DatasetModel studyDataset) {
        return mappers.stream()
                .map(m -> m.findDatasetMapper(studyDataset))
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

    @Nullable
    @Override
    public ContextualResolvedDomain resolveDomain(@Nonnull DatasetContext context) {
        // Fails fast with a NullPointerException before any mapper sees the context.
        requireNonNull(context);

        return mappers.stream()
                .map(m -> m.resolveDomain(context))
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

    /**
     * Same first-match rule as the dataset overload above, applied to a dataset context.
     */
    @Nullable
    @Override
    public DatasetMapper findDatasetMapper(@Nonnull DatasetContext context) {
        requireNonNull(context);

        return mappers.stream()
                .map(m -> m.findDatasetMapper(context))
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

    @Nonnull
    @Override
    public Collection<VariableModel> getVariables() {
        return mappers.stream()
                .map(StandardMapper::getVariables)
                .flatMap(Collection::stream)
                .collect(collectingAndThen(toList(), Collections::unmodifiableList));
    }

    @Nonnull
    @Override
    public Collection<ValueLevelModel> getValueLevel() {
        return mappers.stream()
                .map(StandardMapper::getValueLevel)
                .flatMap(Collection::stream)
                .collect(collectingAndThen(toList(), Collections::unmodifiableList));
    }

    /**
     * Collection lookups like this one gather matches from every mapper. The same OID defined by
     * two standards yields both entries, higher priority first.
     */
    @Nonnull
    @Override
    public Collection<DocumentModel> getDocumentsByOid(@Nonnull String oid) {
        return mappers.stream()
                .map(m -> m.getDocumentsByOid(oid))
                .flatMap(Collection::stream)
                .collect(collectingAndThen(toList(), Collections::unmodifiableList));
    }

    @Nonnull
    @Override
    public Collection<DocumentModel> getDocuments() {
        return mappers.stream()
                .map(StandardMapper::getDocuments)
                .flatMap(Collection::stream)
                .collect(collectingAndThen(toList(), Collections::unmodifiableList));
    }

    @Nonnull
    @Override
    public Collection<CommentModel> getCommentsByOid(@Nonnull String oid) {
        return mappers.stream()
                .map(m -> m.getCommentsByOid(oid))
                .flatMap(Collection::stream)
                .collect(collectingAndThen(toList(), Collections::unmodifiableList));
    }

    @Nonnull
    @Override
    public Collection<CommentModel> getComments() {
        return mappers.stream()
                .map(StandardMapper::getComments)
                .flatMap(Collection::stream)
                .collect(collectingAndThen(toList(), Collections::unmodifiableList));
    }

    @Nonnull
    @Override
    public Collection<MethodModel> getMethodsByOid(@Nonnull String oid) {
        return mappers.stream()
                .map(m -> m.getMethodsByOid(oid))
                .flatMap(Collection::stream)
                .collect(collectingAndThen(toList(), Collections::unmodifiableList));
    }

    @Nonnull
    @Override
    public Collection<MethodModel> getMethods() {
        return mappers.stream()
                .map(StandardMapper::getMethods)
                .flatMap(Collection::stream)
                .collect(collectingAndThen(toList(), Collections::unmodifiableList));
    }

    @Override
    public void close() throws MappingException {
        // Closes in priority order. A MappingException from one mapper propagates at once, so the
        // mappers after it are not closed.
        for (StandardMapper mapper : mappers) {
            mapper.close();
        }
    }
}
