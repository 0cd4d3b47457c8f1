package net.sollatro.drawsome.cdisc.mapping;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.searching.CodeListSearchCriteria;

/**
 * Mapping strategy that tries to match a terminology code list in an input terminology by name.
 *
 * <p><strong>Eligibility:</strong> Matching occurs on {@link CodeListSearchCriteria#getName()} and
 * {@link TerminologyMapper#getCodeListByName(String)} only if the search criteria has a name.</p>
 *
 * @see NamingConventionCodeListMappingStrategy
 */
final class NameCodeListMappingStrategy implements CodeListMappingStrategy {
    @Override
    @Nullable
    public CodeListModel findCodeList(@Nonnull CodeListSearchContext context) {
        CodeListSearchCriteria criteria = context.getCriteria();
        // Without a name the strategy is not eligible, and null lets the next strategy in the list
        // try.
        if (criteria.getName() == null) {
            return null;
        }

        TerminologyMapper mapper = context.getTerminologyMapper();
        // Matches on name alone. The OID is not compared, so a same-named code list with another
        // OID still matches.
        return mapper.getCodeListByName(criteria.getName());
    }
}
