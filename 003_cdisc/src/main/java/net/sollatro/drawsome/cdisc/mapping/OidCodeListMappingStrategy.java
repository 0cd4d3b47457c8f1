package net.sollatro.drawsome.cdisc.mapping;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.searching.CodeListSearchCriteria;

/**
 * Mapping strategy that tries to match a terminology code list in an input terminology by OID.
 *
 * <p><strong>Eligibility:</strong> Matching occurs on {@link CodeListSearchCriteria#getOid()} and
 * {@link TerminologyMapper#getCodeListByOid(String)} only if the search criteria has an OID.</p>
 */
final class OidCodeListMappingStrategy implements CodeListMappingStrategy {
    @Override
    @Nullable
    public CodeListModel findCodeList(@Nonnull CodeListSearchContext context) {
        CodeListSearchCriteria criteria = context.getCriteria();
        // Without an OID the strategy steps aside with null.
        if (criteria.getOid() == null) {
            return null;
        }

        TerminologyMapper mapper = context.getTerminologyMapper();
        // The OID alone decides. A code list with the same OID but a different name still matches,
        // unlike OidAndNameCodeListMappingStrategy.
        return mapper.getCodeListByOid(criteria.getOid());
    }
}
