/*
 * Creates a domain resolver for a resolver context, and may return null instead of one.
 */
package net.sollatro.drawsome.cdisc.resolution;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@FunctionalInterface
public interface DomainResolverFactory {

    @Nullable
    DomainResolver create(@Nonnull DomainResolverContext context);

}
