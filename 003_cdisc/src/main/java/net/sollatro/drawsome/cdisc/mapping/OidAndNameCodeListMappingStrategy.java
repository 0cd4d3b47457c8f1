package net.sollatro.drawsome.cdisc.mapping;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.searching.CodeListSearchCriteria;

/**
 * Mapping strategy that tries to match a terminology code list in an input terminology by OID while
 * also ensuring that the name matches.
 *
 * <p><strong>Eligibility:</strong> Matching occurs when both {@link CodeListSearchCriteria#getOid()} and
 * {@link CodeListSearchCriteria#getName()} have been provided.</p>
 *
 * @see OidCodeListMappingStrategy
 */
final class OidAndNameCodeListMappingStrategy implements CodeListMappingStrategy {
    @Override
    @Nullable
    public CodeListModel findCodeList(@Nonnull CodeListSearchContext context) {
        CodeListSearchCriteria criteria = context.getCriteria();
        // Both keys are required. With only one present this strategy yields nothing, leaving the
        // OID-only or name-only strategies to match.
        if (criteria.getOid() == null || criteria.getName() == null) {
            return null;
        }

        TerminologyMapper mapper = context.getTerminologyMapper();
        CodeListModel oidCodeList = mapper.getCodeListByOid(criteria.getOid());
        // The name must be exactly equal. A code list found by OID with a null or different name
        // is rejected rather than returned.
        if (oidCodeList == null || !Objects.equals(oidCodeList.getName(), criteria.getName())) {
            return null;
        }

        return oidCodeList;
    }
}
