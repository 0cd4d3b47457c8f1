package net.sollatro.drawsome.cdisc.mapping;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.searching.CodeListSearchCriteria;

/**
 * Mapping strategy that tries to match a terminology code list in an input terminology by
 * its assigned NCI code.
 *
 * <p><strong>Eligibility:</strong> Matching occurs on {@link CodeListSearchCriteria#getNciCode()} and
 * {@link TerminologyMapper#getCodeListByNciCode(String)} only if the search criteria has an NCI code.</p>
 *
 * @see NameCodeListMappingStrategy
 * @see NamingConventionCodeListMappingStrategy
 */
final class NciCodeCodeListMappingStrategy implements CodeListMappingStrategy {
    @Override
    @Nullable
    public CodeListModel findCodeList(@Nonnull CodeListSearchContext context) {
        CodeListSearchCriteria criteria = context.getCriteria();
        // Not eligible without an NCI code, and null lets the next strategy try.
        if (criteria.getNciCode() == null) {
            return null;
        }

        TerminologyMapper mapper = context.getTerminologyMapper();
        // Matches on NCI code alone. OID and name are not compared, so a code list with a
        // different name still matches.
        return mapper.getCodeListByNciCode(criteria.getNciCode());
    }
}
