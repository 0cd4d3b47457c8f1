/*
 * Turns a code-list OID and name template from a standard item into the expected code list for a
 * study item. The dataset placeholder is filled from the standard item's dataset text. When the
 * standard variable name is a template, wildcards and substitutions taken from matching the study
 * item's name are applied. apply returns null when the items cannot correspond.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.StandardType;
import net.sollatro.drawsome.cdisc.naming.VariableNameMatch;
import net.sollatro.drawsome.cdisc.naming.VariableNameMatcher;
import net.sollatro.drawsome.utils.StringSupport;

public final class ExpectedCodeListTemplate {
    
    /**
     * The standard type selects how VariableNameMatcher reads the standard item's name.
     */
    private final @Nonnull StandardType standardType;
    /**
     * The item from the standard whose dataset text, name and value-level flag drive every
     * decision in apply.
     */
    private final @Nonnull ItemModel standardItem;
    /**
     * The OID and name may hold a "<Dataset>" placeholder in any letter case; either may be null,
     * and then the prepared value is null too.
     */
    private final @Nullable String oid;
    private final @Nullable String name;
    
    public ExpectedCodeListTemplate(@Nonnull StandardType standardType,
                                    @Nonnull ItemModel standardItem,
                                    @Nullable String oid, @Nullable String name) {
        Objects.requireNonNull(standardType);
        Objects.requireNonNull(standardItem);
        
        this.standardType = standardType;
        this.standardItem = standardItem;
        this.oid = oid;
        this.name = name;
    }
    
    public @Nullable String getOid() {
        return oid;
    }
    
    public @Nullable String getName() {
        return name;
    }
    
    /**
     * A value-level mismatch between the standard and study items rules out a match, so null is
     * returned before any text is prepared.
     */
    public @Nullable ExpectedCodeList apply(@Nonnull ItemModel studyItem) {
        Objects.requireNonNull(studyItem);
        
        if (standardItem.isValueLevel() != studyItem.isValueLevel()) {
            return null;
        }
        
        // For example, an OID template "CL.<Dataset>.TESTCD" with dataset text "LB" becomes
        // "CL.LB.TESTCD"; the name template goes through the same replacement.
        String datasetName = standardItem.getDatasetText();
        String expectedOid = prepareExpectedCodeListValue(getOid(), datasetName);
        String expectedName = prepareExpectedCodeListValue(getName(), datasetName);
        
        // With no dataset text, no standard name, or a value-level item, no name pattern can be
        // matched, so the placeholder-filled values are returned as they are.
        if (datasetName == null || standardItem.getName() == null || standardItem.isValueLevel()) {
            return new ExpectedCodeList(expectedOid, expectedName);
        }
        
        // A standard name that is not a template needs no per-variable substitution, so the
        // prepared values stand.
        VariableNameMatcher matcher = VariableNameMatcher.from(standardType, standardItem.getName());
        if (!matcher.isTemplate()) {
            return new ExpectedCodeList(expectedOid, expectedName);
        }
        
        // A study item with no name, or one whose name does not fit the template for this dataset,
        // yields null, so no code list is expected.
        VariableNameMatch match = studyItem.getName() == null ? null :
                matcher.match(datasetName, studyItem.getName());
        if (match == null) {
            return null;
        }
        
        // The OID receives the matched wildcard parts using '*' as the wildcard character, while
        // the name receives the match's substitutions instead.
        expectedOid = match.replaceWildcards(expectedOid, '*');
        expectedName = match.applySubstitutions(expectedName);
        
        return new ExpectedCodeList(expectedOid, expectedName);
    }
    
    /**
     * Shared by OID and name: the parameter named codeListOid receives either one, and replacement
     * is the dataset text.
     */
    private static @Nullable String prepareExpectedCodeListValue(@Nullable String codeListOid,
                                                                 @Nullable String replacement) {
        return StringSupport.replaceIgnoreCase(codeListOid, "<Dataset>", replacement);
    }
    
}
