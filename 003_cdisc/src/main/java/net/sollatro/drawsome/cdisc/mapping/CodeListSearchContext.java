/*
 * Inputs a code list strategy receives: the mapper factory, the terminology mapper to search and
 * the search criteria.
 */
package net.sollatro.drawsome.cdisc.mapping;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.searching.CodeListSearchCriteria;

public interface CodeListSearchContext {
    @Nonnull
    MapperFactory getMapperFactory();

    @Nonnull
    TerminologyMapper getTerminologyMapper();

    @Nonnull
    CodeListSearchCriteria getCriteria();
}
