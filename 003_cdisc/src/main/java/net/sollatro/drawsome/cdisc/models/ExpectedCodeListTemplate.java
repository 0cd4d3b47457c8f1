/*
 * Turns a code-list OID and name taken from a standard item into the values expected for a given
 * study item. apply first rejects a study item whose value-level flag differs from the standard
 * item's. It then puts the standard's dataset name in place of a "<Dataset>" placeholder. When the
 * standard item's name is a template, the study item's name must match it, and the match then
 * fills in the remaining wildcards.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.StandardType;
import net.sollatro.drawsome.cdisc.naming.VariableNameMatch;
import net.sollatro.drawsome.cdisc.naming.VariableNameMatcher;

import org.apache.commons.lang3.StringUtils;

public final class ExpectedCodeListTemplate
{
    @Nonnull private final StandardType standardType;
    @Nonnull private final ItemModel standardItem;
    @Nullable private final String oid;
    @Nullable private final String name;

    public ExpectedCodeListTemplate(@Nonnull StandardType standardType, @Nonnull ItemModel standardItem, @Nullable String oid, @Nullable String name)
    {
        Objects.requireNonNull(standardType);
        Objects.requireNonNull(standardItem);

        this.standardType = standardType;
        this.standardItem = standardItem;
        this.oid = oid;
        this.name = name;
    }

    @Nullable public String getOid() { return oid; }
    @Nullable public String getName() { return name; }

    @Nullable public ExpectedCodeList apply(@Nonnull ItemModel studyItem)
    {
        Objects.requireNonNull(studyItem);
        // A value-level template never applies to a plain variable, and the reverse is also true;
        // these cases return null instead of a result.
        if (standardItem.isValueLevel() != studyItem.isValueLevel())
            return null;

        // Match against declared dataset name, if present
        String datasetName = standardItem.getDatasetText();
        // StringUtils.replaceIgnoreCase returns its text unchanged when the replacement is null,
        // so without a dataset name the placeholder stays. With dataset "LB", "CL.<Dataset>.TEST"
        // becomes "CL.LB.TEST".
        String expectedOid = prepareExpectedCodeListValue(getOid(), datasetName);
        String expectedName = prepareExpectedCodeListValue(getName(), datasetName);

        // When there is no dataset name or item name, or the item is value-level, no name matching
        // is possible, so the placeholder-substituted values are returned as they are.
        if (datasetName == null || standardItem.getName() == null || standardItem.isValueLevel())
            return new ExpectedCodeList(expectedOid, expectedName);

        // Match item names
        VariableNameMatcher matcher = VariableNameMatcher.from(standardType, standardItem.getName());
        // A non-template name needs no match against the study item, so the values are returned
        // without wildcard handling.
        if (!matcher.isTemplate())
            return new ExpectedCodeList(expectedOid, expectedName);

        VariableNameMatch match = studyItem.getName() == null
            ? null
            : matcher.match(datasetName, studyItem.getName());

        // A null match, whether from a null study item name or a failed match, means the template
        // does not apply to this study item.
        if (match == null)
            return null;

        // The OID and the name are transformed by different match methods; only the OID call
        // receives the '*' character.
        expectedOid = match.replaceWildcards(expectedOid, '*');
        expectedName = match.applySubstitutions(expectedName);

        return new ExpectedCodeList(expectedOid, expectedName);
    }

    @Nullable private static String prepareExpectedCodeListValue(@Nullable String codeListOid, @Nullable String replacement)
    {
        return StringUtils.replaceIgnoreCase(codeListOid, "<Dataset>", replacement);
    }
}
