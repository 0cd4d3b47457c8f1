/*
 * Presents several terminology mappers as one. combine removes duplicates and sorts by primary
 * terminology metadata from highest to lowest. It returns an empty mapper for none and the mapper
 * itself for one. getPrimaryMetadata takes the first non-null metadata in that order, while every
 * other lookup concatenates all mappers' results into an unmodifiable list, highest priority
 * first.
 */
package net.sollatro.drawsome.cdisc.mapping;

import static java.util.Comparator.comparing;
import static java.util.Comparator.nullsFirst;
import static java.util.stream.Collectors.collectingAndThen;
import static java.util.stream.Collectors.toList;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.TerminologyMetadata;
import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.models.TermModel;

public final class CompoundTerminologyMapper implements TerminologyMapper {
    /**
     * Mappers without primary metadata compare lowest. After combine reverses the order, they sit
     * at the end of the list.
     */
    @Nonnull
    private static final Comparator<TerminologyMapper> COMPARATOR = comparing(TerminologyMapper::getPrimaryMetadata, nullsFirst(TerminologyMetadata.getComparator()));
    /**
     * Two or more distinct mappers in priority order, fixed at construction.
     */
    @Nonnull
    private final List<TerminologyMapper> mappers;

    private CompoundTerminologyMapper(@Nonnull List<TerminologyMapper> mappers) {
        this.mappers = mappers;
    }

    @Nonnull
    public static TerminologyMapper combine(@Nonnull TerminologyMapper... mappers) {
        return combine(Arrays.asList(mappers));
    }

    /**
     * Duplicates are judged by equals, so passing one mapper twice yields that mapper alone rather
     * than a compound.
     */
    @Nonnull
    public static TerminologyMapper combine(@Nonnull Collection<? extends TerminologyMapper> mappers) {
        // Highest-ordered primary metadata first, so it wins in first-match lookups
        List<TerminologyMapper> sorted = mappers.stream()
                .distinct()
                .sorted(COMPARATOR.reversed())
                .collect(toList());
        if (sorted.isEmpty()) {
            return new EmptyTerminologyMapper();
        }
        if (sorted.size() == 1) {
            // The list holds exactly one element here, so orElseThrow never fires and the result
            // is that element, unwrapped.
            return sorted.stream().findFirst().orElseThrow(NoSuchElementException::new);
        }

        return new CompoundTerminologyMapper(sorted);
    }

    @Nullable
    @Override
    public TerminologyMetadata getPrimaryMetadata() {
        // Returns the non-null metadata of the highest-priority mapper that has any, and null only
        // if none do.
        return mappers.stream()
                .map(TerminologyMapper::getPrimaryMetadata)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

    @Nonnull
    @Override
    public Collection<TerminologyMetadata> getMetadata() {
        return mappers.stream()
                .map(TerminologyMapper::getMetadata)
                .flatMap(Collection::stream)
                .collect(collectingAndThen(toList(), Collections::unmodifiableList));
    }

    @Nonnull
    @Override
    public Collection<CodeListModel> getCodeLists() {
        return mappers.stream()
                .map(TerminologyMapper::getCodeLists)
                .flatMap(Collection::stream)
                .collect(collectingAndThen(toList(), Collections::unmodifiableList));
    }

    /**
     * Every mapper contributes its matches. With two terminologies each defining a code list under
     * one OID, the result holds both, the higher-priority one first, so callers taking the first
     * element get that one.
     */
    @Nonnull
    @Override
    public Collection<CodeListModel> getCodeListsByOid(@Nonnull String oid) {
        return mappers.stream()
                .map(m -> m.getCodeListsByOid(oid))
                .flatMap(Collection::stream)
                .collect(collectingAndThen(toList(), Collections::unmodifiableList));
    }

    @Nonnull
    @Override
    public Collection<CodeListModel> getCodeListsByName(@Nonnull String name) {
        return mappers.stream()
                .map(m -> m.getCodeListsByName(name))
                .flatMap(Collection::stream)
                .collect(collectingAndThen(toList(), Collections::unmodifiableList));
    }

    @Nonnull
    @Override
    public Collection<CodeListModel> getCodeListsByNciCode(@Nonnull String nciCode) {
        return mappers.stream()
                .map(m -> m.getCodeListsByNciCode(nciCode))
                .flatMap(Collection::stream)
                .collect(collectingAndThen(toList(), Collections::unmodifiableList));
    }

    @Nonnull
    @Override
    public Collection<TermModel> getTerms() {
        // Terms are not deduplicated across mappers.
        return mappers.stream()
                .map(TerminologyMapper::getTerms)
                .flatMap(Collection::stream)
                .collect(collectingAndThen(toList(), Collections::unmodifiableList));
    }

    @Nonnull
    @Override
    public Collection<TermModel> getTermsByNciCode(@Nonnull String nciCode) {
        return mappers.stream()
                .map(m -> m.getTermsByNciCode(nciCode))
                .flatMap(Collection::stream)
                .collect(collectingAndThen(toList(), Collections::unmodifiableList));
    }

    @Override
    public void close() throws MappingException {
        // Closes in priority order. The first MappingException stops the loop, so the mappers
        // after the failing one are not closed.
        for (TerminologyMapper mapper : mappers) {
            mapper.close();
        }
    }
}
