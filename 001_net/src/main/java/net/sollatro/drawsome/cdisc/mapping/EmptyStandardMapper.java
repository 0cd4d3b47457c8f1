/*
 * Implements StandardMapper with no standard behind it. isEmpty reports true, and every standard
 * or dataset query returns null or an immutable empty list whatever the argument. Domain
 * resolution is the one live path: it works when a resolver was supplied and pairs each resolved
 * domain with a null standard.
 */
package net.sollatro.drawsome.cdisc.mapping;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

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
import net.sollatro.drawsome.cdisc.resolution.ResolvedDomain;

final class EmptyStandardMapper implements StandardMapper {
    /**
     * Optional resolver; when it is null, resolveDomain always returns null.
     */
    @Nullable private final DomainResolver domainResolver;

    public EmptyStandardMapper(@Nullable DomainResolver domainResolver) {
        this.domainResolver = domainResolver;
    }

    @Override
    public boolean isEmpty() {
        // Callers can test this to tell this mapper apart from one backed by a standard.
        return true;
    }

    @Override
    @Nullable
    public ModelFactory getPrimaryStandard() {
        // Null rather than a factory, since getStandards is empty.
        return null;
    }

    @Nonnull
    @Override
    public Collection<ModelFactory> getStandards() {
        return Collections.emptyList();
    }

    @Nonnull
    @Override
    public Collection<DatasetMapper> getDatasetMappers() {
        return Collections.emptyList();
    }

    @Nonnull
    @Override
    public Collection<DatasetMapper> getDatasetMappersByName(@Nonnull String name) {
        return Collections.emptyList();
    }

    @Nullable
    @Override
    public DatasetMapper findDatasetMapper(@Nullable DatasetModel studyDataset) {
        // No dataset mapper exists for either overload, so study datasets never map to anything
        // here.
        return null;
    }

    @Nullable
    @Override
    public DatasetMapper findDatasetMapper(@Nullable DatasetContext context) {
        return null;
    }

    @Nullable
    @Override
    public ContextualResolvedDomain resolveDomain(@Nonnull DatasetContext context) {
        // The context is checked before the resolver, so a null context throws even when no
        // resolver is set.
        Objects.requireNonNull(context);

        // Without a resolver, no domain can be resolved.
        if (domainResolver == null) {
            return null;
        }

        ResolvedDomain resolvedDomain = domainResolver.resolve(context);

        // A null resolution is passed on as null; otherwise the domain is wrapped with a null
        // standard, because none exists.
        return resolvedDomain == null ? null
                                      : ContextualResolvedDomain.newInstance(resolvedDomain,
                                                                             null);
    }

    @Nonnull
    @Override
    public Collection<VariableModel> getVariables() {
        // All content queries below return empty lists and never consult the resolver.
        return Collections.emptyList();
    }

    @Nonnull
    @Override
    public Collection<ValueLevelModel> getValueLevel(boolean inheritByDefault) {
        return Collections.emptyList();
    }

    @Nonnull
    @Override
    public Collection<DocumentModel> getDocumentsByOid(@Nonnull String oid) {
        return Collections.emptyList();
    }

    @Nonnull
    @Override
    public Collection<DocumentModel> getDocuments() {
        return Collections.emptyList();
    }

    @Nonnull
    @Override
    public Collection<CommentModel> getCommentsByOid(@Nonnull String oid) {
        return Collections.emptyList();
    }

    @Nonnull
    @Override
    public Collection<CommentModel> getComments() {
        return Collections.emptyList();
    }

    @Nonnull
    @Override
    public Collection<MethodModel> getMethodsByOid(@Nonnull String oid) {
        return Collections.emptyList();
    }

    @Nonnull
    @Override
    public Collection<MethodModel> getMethods() {
        return Collections.emptyList();
    }

    /**
     * There is nothing to release, so close can be called any number of times.
     */
    @Override
    public void close() {
        // no-op
    }
}
