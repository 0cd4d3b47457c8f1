/*
 * Tries each wrapped resolver in turn and answers with the first non-null resolution, or null when
 * none answers. combine builds the chain, and resolve walks it in list order.
 */
package net.sollatro.drawsome.cdisc.resolution;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Domain resolver that delegates to a list of resolvers and returns the first non-null result.
 */
public final class CompoundDomainResolver implements DomainResolver {

    @Nonnull
    private final List<DomainResolver> resolvers;

    private CompoundDomainResolver(final Collection<DomainResolver> resolvers) {
        // Copied so that later changes to the caller's collection do not alter the order or
        // membership of the chain.
        this.resolvers = new ArrayList<>(resolvers);
    }

    @Nonnull
    public static DomainResolver combine(@Nonnull final DomainResolver... resolvers) {
    	return combine(Arrays.asList(resolvers));
    }

    @Nonnull
    public static DomainResolver combine(@Nonnull final Collection<DomainResolver> resolvers) {
        // A single resolver is returned as is rather than wrapped. An empty collection still
        // yields a compound whose resolve always returns null.
        if (resolvers.size() == 1) return resolvers.stream().findFirst().orElseThrow(NoSuchElementException::new);
    	
        return new CompoundDomainResolver(resolvers);
    }

    @Nullable
    @Override
    public ResolvedDomain resolve(@Nonnull final DatasetContext context) {
        Objects.requireNonNull(context);

        // The stream is lazy, so findFirst stops asking resolvers once one answers: with [a, b, c]
        // where b returns a result, c is never called.
        return resolvers.stream()
            .map(r -> r.resolve(context))
            .filter(Objects::nonNull)
            .findFirst()
            .orElse(null);
    }
}
