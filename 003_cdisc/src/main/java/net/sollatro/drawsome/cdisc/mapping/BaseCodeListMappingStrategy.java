/*
 * Resolves the code list that a standard item should use, for the strategies that extend this
 * class. getExpectedCodeList turns the item's expected code list template into a concrete OID and
 * name. When a study item is mapped, the template is applied to that study item.
 * findStandardCodeList then looks that pair up through the terminology mapper and falls back to
 * the item's own code list text.
 */
package net.sollatro.drawsome.cdisc.mapping;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.models.ExpectedCodeList;
import net.sollatro.drawsome.cdisc.models.ExpectedCodeListTemplate;
import net.sollatro.drawsome.cdisc.models.ItemModel;

abstract class BaseCodeListMappingStrategy implements CodeListMappingStrategy {
    /**
     * Returns null only after all three lookups miss. The fallback passes the code list text to
     * the OID lookup, not the name lookup.
     */
    @Nullable
    protected CodeListModel findStandardCodeList(
            @Nonnull TerminologyMapper mapper,
            @Nonnull ItemMapping mapping) {
        ItemModel item = mapping.getStandardItem();
        ExpectedCodeList codeList = getExpectedCodeList(mapping);

        // Try the expected code list by OID, then by name, before falling back to the item's code list text
        if (codeList != null) {
            CodeListModel foundCodeList = codeList.getOid() == null ? null : mapper.getCodeListByOid(codeList.getOid());
            if (foundCodeList != null) {
                return foundCodeList;
            }

            foundCodeList = codeList.getName() == null ? null : mapper.getCodeListByName(codeList.getName());
            if (foundCodeList != null) {
                return foundCodeList;
            }
        }

        return item.getCodeListText() == null ? null : mapper.getCodeListByOid(item.getCodeListText());
    }

    /**
     * Null when the standard item has no template. Without a study item it copies the template's
     * OID and name; otherwise it applies the template to the study item.
     */
    @Nullable
    private static ExpectedCodeList getExpectedCodeList(@Nonnull ItemMapping mapping) {
        ItemModel item = mapping.getStandardItem();
        ExpectedCodeListTemplate codeList = item.getExpectedCodeList();
        if (codeList == null) {
            return null;
        }

        ItemModel mappedDataset = mapping.getStudyItem();
        return mappedDataset == null ?
                new ExpectedCodeList(codeList.getOid(), codeList.getName()) :
                codeList.apply(mapping.getStudyItem());
    }
}
