/*
 * Exposes a single standard through the StandardMapper interface. Dataset lookups wrap each
 * matching dataset of the factory in a new DefaultDatasetMapper. Domain resolution delegates to
 * the resolver and ties each result to this standard. The remaining queries pass straight through
 * to the factory, and the only state is the two final fields.
 */
package net.sollatro.drawsome.cdisc.mapping;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.CommentModel;
import net.sollatro.drawsome.cdisc.models.DocumentModel;
import net.sollatro.drawsome.cdisc.models.MethodModel;
import net.sollatro.drawsome.cdisc.models.ModelFactory;
import net.sollatro.drawsome.cdisc.models.ValueLevelModel;
import net.sollatro.drawsome.cdisc.models.VariableModel;
import net.sollatro.drawsome.cdisc.resolution.ContextualResolvedDomain;
import net.sollatro.drawsome.cdisc.resolution.DatasetContext;
import net.sollatro.drawsome.cdisc.resolution.DomainResolver;
import net.sollatro.drawsome.cdisc.resolution.ResolvedDomain;

/**
 * The default implementation of {@link StandardMapper} based on a single standard and a domain
 * resolver.
 */
public final class DefaultStandardMapper implements StandardMapper {
    /**
     * The single standard serving every query; it is also the primary standard.
     */
    @Nonnull private final ModelFactory standard;
    /**
     * Turns dataset contexts into resolved domains for resolveDomain.
     */
    @Nonnull private final DomainResolver resolver;

    private DefaultStandardMapper(
            @Nonnull ModelFactory standard,
            @Nonnull DomainResolver resolver) {
        this.standard = standard;
        this.resolver = resolver;
    }

    /**
     * Creates a new instance of {@code DefaultStandardMapper} based on the specified {@code
     * standard} and {@code resolver}.
     *
     * @param standard The {@link ModelFactory} instance of the standard.
     * @param resolver The resolver used to resolve domains.
     *
     * @return A new instance of {@code DefaultStandardMapper}.
     */
    @Nonnull
    public static DefaultStandardMapper newInstance(
            @Nonnull ModelFactory standard,
            @Nonnull DomainResolver resolver) {
        // Both arguments are checked here because the private constructor stores them without
        // checks.
        Objects.requireNonNull(standard);
        Objects.requireNonNull(resolver);
        return new DefaultStandardMapper(standard, resolver);
    }

    @Override
    @Nonnull
    public ModelFactory getPrimaryStandard() {
        return standard;
    }

    @Override
    @Nonnull
    public Collection<ModelFactory> getStandards() {
        // The list has exactly one element, the same factory that getPrimaryStandard returns.
        return Collections.singletonList(standard);
    }

    @Override
    @Nonnull
    public Collection<DatasetMapper> getDatasetMappersByName(@Nonnull String name) {
        // Each call builds fresh DefaultDatasetMapper instances, so their lazily built template
        // matchers are not shared between calls. The list is unmodifiable and is empty when no
        // dataset has the name.
        return standard
                .getDatasetsByName(name)
                .stream()
                .map(d -> DefaultDatasetMapper.newInstance(standard, d))
                .collect(Collectors.collectingAndThen(Collectors.toList(),
                                                      Collections::unmodifiableList));
    }

    @Override
    @Nonnull
    public Collection<DatasetMapper> getDatasetMappers() {
        // The same wrapping as the lookup by name, applied to every dataset of the standard.
        return standard
                .getDatasets()
                .stream()
                .map(d -> DefaultDatasetMapper.newInstance(standard, d))
                .collect(Collectors.collectingAndThen(Collectors.toList(),
                                                      Collections::unmodifiableList));
    }

    @Nullable
    @Override
    public ContextualResolvedDomain resolveDomain(@Nonnull DatasetContext context) {
        // A null from the resolver is passed on as null; otherwise the domain is paired with this
        // standard.
        ResolvedDomain resolvedDomain = resolver.resolve(context);
        return resolvedDomain == null ? null
                                      : ContextualResolvedDomain.newInstance(resolvedDomain,
                                                                             standard);
    }

    @Nonnull
    @Override
    public Collection<VariableModel> getVariables() {
        // Variables, value level, documents, comments and methods all come straight from the
        // factory without filtering.
        return standard.getVariables();
    }

    @Nonnull
    @Override
    public Collection<ValueLevelModel> getValueLevel(boolean inheritByDefault) {
        return standard.getValueLevel(inheritByDefault);
    }

    @Nonnull
    @Override
    public Collection<DocumentModel> getDocumentsByOid(@Nonnull String oid) {
        return standard.getDocumentsByOid(oid);
    }

    @Nonnull
    @Override
    public Collection<DocumentModel> getDocuments() {
        return standard.getDocuments();
    }

    @Nonnull
    @Override
    public Collection<CommentModel> getCommentsByOid(@Nonnull String oid) {
        return standard.getCommentsByOid(oid);
    }

    @Nonnull
    @Override
    public Collection<CommentModel> getComments() {
        return standard.getComments();
    }

    @Nonnull
    @Override
    public Collection<MethodModel> getMethodsByOid(@Nonnull String oid) {
        return standard.getMethodsByOid(oid);
    }

    @Nonnull
    @Override
    public Collection<MethodModel> getMethods() {
        return standard.getMethods();
    }

    /**
     * Closing releases nothing: neither the factory nor the resolver is closed here.
     */
    @Override
    public void close() {
        // no-op
    }
}
