package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * According to the specification:
 * <p>
 * <code>
 * <xs:element name="AnalysisVariable">
 *   <xs:annotation>
 *     <xs:documentation>The item from the metadata that is used in the analysis</xs:documentation>
 *   </xs:annotation>
 *   <xs:complexType>
 *     <xs:attribute name="ItemOID" type="def:oidType" use="required"/>
 *   </xs:complexType>
 * </xs:element>
 * </code>
 */
public final class AnalysisVariable extends AbstractElement {
    /** The local name of the element as defined by ODM */
    public static final String  ELEMENT_LOCAL_NAME =
            "AnalysisVariable";
    /** The name of the element as defined by ODM */
    public static final String  ELEMENT =
            "arm:AnalysisVariable";

    /** The local name for the ITEM_OID attribute */
    public static final String ITEM_OID_ATTRIBUTE = "ItemOID";

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @JsonIgnore
    @Nullable
    public String getItemOid() {
        // AnalysisDataset uses this value as the key when it indexes its variables.
        return getString(ITEM_OID_ATTRIBUTE);
    }

    public void setItemOid(@Nullable String itemOid) {
        setString(ITEM_OID_ATTRIBUTE, itemOid);
    }

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // The element has only the ItemOID attribute and no children.
        return Collections.emptyList();
    }

    @Nonnull
    @Override
    public String toString() {
        // An unset item OID prints as "null".
        return "Analysis Variable (Item OID = " + getItemOid() + ")";
    }

    @Nonnull
    @Override
    public AnalysisVariable deepCopy() {
        final AnalysisVariable analysisVariable = new AnalysisVariable();
        // The item OID is a base-class attribute, so deepCopyCommon copies everything this element
        // holds.
        deepCopyCommon(analysisVariable);
        return analysisVariable;
    }
}
