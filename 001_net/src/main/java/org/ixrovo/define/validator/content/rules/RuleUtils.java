/*
 * Static checks the content rules share on define.xml elements read with dom4j: whether an
 * ItemGroupDef is a split dataset, whether its SAS name carries the domain prefix, and the bare
 * file name behind a leaf's href.
 */
package org.ixrovo.define.validator.content.rules;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;
import org.ixrovo.define.util.DefineMetadata;

/**
 * Helpers the rules share.
 */
final class RuleUtils {

    private RuleUtils() {
    }

    /**
     * An ItemGroupDef is a split dataset when its Name differs from its Domain and its def:Class is
     * one a domain may be split in (FINDINGS, EVENTS, INTERVENTIONS), e.g. QSCG of domain QS.
     */
    static boolean isSplitDataset(String domain, Element itemGroup) {
        // A blank domain never counts as split, and a missing Name counts as differing from the
        // domain.
        return StringUtils.isNotBlank(domain) && !domain.equals(itemGroup.attributeValue("Name"))
                && DefineMetadata.validClassForSplitDataset(itemGroup.attributeValue("Class"));
    }

    /**
     * The SASDatasetName of a split dataset starts with its Domain, e.g. QSCG for QS.
     */
    static boolean validatePrefix(String domain, String sasDatasetName) {
        // The match is case-sensitive, so "qscg" does not pass for QS, and a null name always
        // fails.
        return sasDatasetName != null && sasDatasetName.startsWith(domain);
    }

    /**
     * The file name of the leaf's href without folder and extension, e.g. "ae" for "data/ae.xpt"; null
     * without a leaf.
     */
    static String getBaseHref(Element leaf) {
        // A leaf without href gives null, as getBaseName(null) does; only the last extension is
        // cut, so "ae.v1.xpt" gives "ae.v1".
        return leaf == null ? null : FilenameUtils.getBaseName(leaf.attributeValue("href"));
    }
}
