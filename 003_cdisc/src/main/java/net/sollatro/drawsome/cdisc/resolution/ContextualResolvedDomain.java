/*
 * Immutable pairing of a resolved domain with an optional ModelFactory held as the standard.
 * newInstance is the only way to create one.
 */
package net.sollatro.drawsome.cdisc.resolution;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.ModelFactory;

public final class ContextualResolvedDomain {

    @Nonnull private final ResolvedDomain resolvedDomain;
    @Nullable private final ModelFactory standard;

    private ContextualResolvedDomain(
        @Nonnull final ResolvedDomain resolvedDomain,
        @Nullable final ModelFactory standard) {

        this.resolvedDomain = resolvedDomain;
        this.standard = standard;
    }

    @Nonnull
    public static ContextualResolvedDomain newInstance(
        @Nonnull final ResolvedDomain resolvedDomain,
        @Nullable final ModelFactory standard) {

        // The resolved domain is required and rejected when null. A null standard is accepted, and
        // getStandard then returns null.
        Objects.requireNonNull(resolvedDomain);
        return new ContextualResolvedDomain(resolvedDomain, standard);
    }

    @Nonnull
    public ResolvedDomain getResolvedDomain() {
        return resolvedDomain;
    }

    @Nullable
    public ModelFactory getStandard() {
        return standard;
    }
}
