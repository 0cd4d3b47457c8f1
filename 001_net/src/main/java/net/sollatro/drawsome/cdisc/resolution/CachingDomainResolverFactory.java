package net.sollatro.drawsome.cdisc.resolution;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.ModelFactory;

/**
 * A caching {@link DomainResolverFactory} that uses the
 * {@link ModelFactory} as merely an identity.
 **/
public final class CachingDomainResolverFactory implements DomainResolverFactory {
    @Nonnull
    private final DomainResolverFactory factory;
    @Nullable
    private final DomainResolver fallback;
    @Nonnull
    private final Map<ModelFactory, DomainResolver> cache = new ConcurrentHashMap<>();

    private CachingDomainResolverFactory(@Nonnull DomainResolverFactory factory, @Nullable DomainResolver fallback) {
        this.factory = factory;
        this.fallback = fallback;
    }

    /**
     * Gets a caching domain resolver factory that wraps the specified factory.
     *
     * @param factory the underlying factory
     * @return a freshly allocated caching factory
     **/
    @Nonnull
    public static DomainResolverFactory cache(@Nonnull DomainResolverFactory factory) {
        return cache(factory, null);
    }

    /**
     * Gets a caching domain resolver factory that wraps the specified factory.
     *
     * <p>The fallback is returned for {@link DomainResolverContext}s without a primary {@link StandardContext} and
     * is not cached.</p>
     *
     * @param factory the underlying factory
     * @param fallback the fallback resolver, or {@code null}
     * @return a freshly allocated caching factory
     **/
    @Nonnull
    public static DomainResolverFactory cache(@Nonnull DomainResolverFactory factory, @Nullable DomainResolver fallback) {
        Objects.requireNonNull(factory);
        return new CachingDomainResolverFactory(factory, fallback);
    }

    @Nullable
    @Override
    public DomainResolver create(@Nonnull DomainResolverContext context) {
        StandardContext primaryContext = context.getPrimaryContext();

        // Without a primary standard there is no cache key. The fallback, which may be null, is
        // returned as is and is never cached.
        if (primaryContext == null)
            return fallback;

        ModelFactory standardFactory = primaryContext.getModelFactory();
        // Keyed only by the model factory, so the resolver built for the first context is reused
        // for every later context with the same factory, whatever else differs. A null from the
        // wrapped factory is not stored and is requested again next time.
        return cache.computeIfAbsent(standardFactory, f -> factory.create(context));
    }
}
