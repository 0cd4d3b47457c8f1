/*
 * Implements a StandardMapper that holds no standards, datasets or metadata. Every lookup returns
 * null or an immutable empty list, isEmpty reports true, and close does nothing. The only
 * behaviour that can yield data is domain resolution. It delegates to the optional DomainResolver
 * given at construction and wraps any non-null result. Without a resolver, resolveDomain returns
 * null for every context.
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

/**
 * Implementation of {@link StandardMapper} used to represent an absence of information.
 */
final class EmptyStandardMapper implements StandardMapper {
    /**
     * Set once by the constructor and never changed. When null, resolveDomain returns null for
     * every context, so the instance carries no usable state.
     */
    @Nullable
    private final DomainResolver domainResolver;

    /**
     * Creates a new instance of this class.
     *
     * @param domainResolver the domain resolver to use, or <code>null</code> to not resolve domains
     */
    public EmptyStandardMapper(@Nullable DomainResolver domainResolver) {
        this.domainResolver = domainResolver;
    }

    @Override
    public boolean isEmpty() {
        // Returns true unconditionally, which is consistent with every collection getter here
        // returning an empty list.
        return true;
    }

    @Override
    @Nullable
    public ModelFactory getPrimaryStandard() {
        return null;
    }

    @Override
    @Nonnull
    public Collection<ModelFactory> getStandards() {
        // Collections.emptyList returns a shared immutable list, so a caller that tries to add to
        // it gets UnsupportedOperationException.
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public Collection<DatasetMapper> getDatasetMappers() {
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public Collection<DatasetMapper> getDatasetMappersByName(@Nonnull String name) {
        return Collections.emptyList();
    }

    @Override
    @Nullable
    public DatasetMapper findDatasetMapper(@Nullable DatasetModel studyDataset) {
        // Returns null whatever the argument is, null included. The DatasetContext overload below
        // behaves the same way.
        return null;
    }

    @Override
    @Nullable
    public DatasetMapper findDatasetMapper(@Nullable DatasetContext context) {
        return null;
    }

    @Override
    @Nullable
    public ContextualResolvedDomain resolveDomain(@Nonnull DatasetContext context) {
        // This check runs before the resolver test, so a null context throws NullPointerException
        // even when no resolver is set.
        Objects.requireNonNull(context);

        if (domainResolver == null) {
            return null;
        }

        ResolvedDomain resolvedDomain = domainResolver.resolve(context);
        // A null from the resolver passes straight through. Otherwise the result is wrapped with
        // null as the second argument to newInstance.
        return resolvedDomain == null ? null : ContextualResolvedDomain.newInstance(resolvedDomain, null);
    }

    @Override
    @Nonnull
    public Collection<VariableModel> getVariables() {
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public Collection<ValueLevelModel> getValueLevel() {
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public Collection<DocumentModel> getDocumentsByOid(@Nonnull String oid) {
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public Collection<DocumentModel> getDocuments() {
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public Collection<CommentModel> getCommentsByOid(@Nonnull String oid) {
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public Collection<CommentModel> getComments() {
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public Collection<MethodModel> getMethodsByOid(@Nonnull String oid) {
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public Collection<MethodModel> getMethods() {
        return Collections.emptyList();
    }

    /**
     * Holds no resources, so close is a no-op and can safely be called repeatedly.
     */
    @Override
    public void close() {}
}
