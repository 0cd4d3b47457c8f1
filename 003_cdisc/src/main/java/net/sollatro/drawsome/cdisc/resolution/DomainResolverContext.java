package net.sollatro.drawsome.cdisc.resolution;

import java.util.Collection;
import java.util.Comparator;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.DefineMetadata;
import net.sollatro.drawsome.cdisc.metadata.DefineVersion;
import net.sollatro.drawsome.cdisc.metadata.StandardMetadata;
import net.sollatro.drawsome.cdisc.models.ModelFactory;

public interface DomainResolverContext {

    @Nullable
    ModelFactory getDefineModelFactory();

    @Nullable
    String getName();

    @Nonnull
    Collection<StandardContext> getStandardContexts();

    /**
     * Prefers a context whose names contain getName(), because true ranks above false under max.
     * Ties go to the metadata comparator for the define version. That version is null when no
     * factory or metadata is present. Under max, nullsFirst ranks a context with null metadata
     * below one with metadata.
     */
    @Nullable
    default StandardContext getPrimaryContext() {

        final Collection<StandardContext> contexts = this.getStandardContexts();

        if (contexts.isEmpty()) {
            return null;
        }

        final DefineVersion defineVersion = Optional.ofNullable(this.getDefineModelFactory())
                .map(ModelFactory::getDefineMetadata)
                .map(DefineMetadata::getVersion)
                .orElse(null);
        final Comparator<StandardMetadata> metadataComparator = StandardMetadata.getComparator(defineVersion);
        final Comparator<StandardContext> comparator = Comparator
                .comparing((StandardContext context) -> context.getNames().contains(this.getName()))
                .thenComparing(StandardContext::getMetadata, Comparator.nullsFirst(metadataComparator));

        return contexts.stream()
                .max(comparator)
                .orElse(null);

    }

}
