/*
 * Models one arm:AnalysisDataset element. The ItemGroupOID attribute lives in the attribute store
 * inherited from AbstractElement, reached through getString and setString. The optional
 * WhereClauseReference child sits in a plain field. The AnalysisVariable children sit in an
 * ElementLookup, and every add, get, remove and clear method delegates to it.
 * getRecognizedElements and deepCopy both visit the where-clause reference first and the variables
 * after it, which is the xs:sequence order in the class comment.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * According to the specification:
 * <p>
 * <code>
 * <xs:element name="AnalysisDataset">
 *   <xs:complexType>
 *     <xs:sequence>
 *       <xs:element ref="arm:WhereClauseRef" minOccurs="0"/>
 *       <xs:element ref="arm:AnalysisVariable" maxOccurs="unbounded"/>
 *     </xs:sequence>
 *     <xs:attribute name="ItemGroupOID" type="def:oidType" use="required"/>
 *   </xs:complexType>
 * </xs:element>
 * </code>
 */
public final class AnalysisDataset extends AbstractElement {
    /** The local name of the element as defined by ODM */
    public static final String  ELEMENT_LOCAL_NAME =
            "AnalysisDataset";
    /** The name of the element as defined by ODM */
    public static final String  ELEMENT =
            "arm:AnalysisDataset";

    /** The local name for the ITEM_GROUP_OID attribute */
    public static final String  ITEM_GROUP_OID_ATTRIBUTE =  "ItemGroupOID";

    /**
     * Optional child; NON_NULL keeps the whereClauseReference key out of JSON when it is unset.
     */
    @JsonProperty("whereClauseReference")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    private WhereClauseReference whereClauseReference;

    /**
     * Each variable is filed under the value AnalysisVariable::getItemOid gives, and the ByItemOid
     * methods pass their argument to this lookup as that key.
     */
    @Nonnull
    @JsonIgnore
    private final ElementLookup<AnalysisVariable> analysisVariables =
            ElementLookup.newInstance(AnalysisVariable.class, AnalysisVariable::getItemOid);
    /**
     * Exposes the lookup's contents to Jackson as the analysisVariables property and omits it when
     * empty; the public getAnalysisVariables is JsonIgnore, so the collection is not written
     * twice.
     */
    @SuppressWarnings("unused")
    @JsonProperty("analysisVariables")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Nonnull
    private Collection<AnalysisVariable> getAnalysisVariablesInitializer() {
        return analysisVariables.getElements();
    }

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Nullable
    @JsonIgnore
    public WhereClauseReference getWhereClauseReference() {
        return whereClauseReference;
    }

    public void setWhereClauseReference(@Nullable WhereClauseReference value) {
        whereClauseReference = value;
    }

    public void addAnalysisVariable(@Nonnull AnalysisVariable analysisVariable) {
        analysisVariables.add(analysisVariable);
    }

    public void addAnalysisVariables(@Nonnull Collection<AnalysisVariable> analysisVariables) {
        this.analysisVariables.addAll(analysisVariables);
    }

    @Nullable
    public AnalysisVariable getAnalysisVariableByItemOid(@Nonnull String itemOid) {
        return analysisVariables.getElement(itemOid);
    }

    @Nonnull
    public Collection<AnalysisVariable> getAnalysisVariablesByItemOid(@Nonnull String itemOid) {
        return analysisVariables.getElements(itemOid);
    }

    @JsonIgnore
    @Nonnull
    public Collection<AnalysisVariable> getAnalysisVariables() {
        // The unmodifiable wrapper blocks adding or removing through the returned collection, so
        // changes have to go through the methods of this class.
        return Collections.unmodifiableCollection(analysisVariables.getElements());
    }

    @Nonnull
    public Collection<AnalysisVariable> removeAnalysisVariablesByItemOid(@Nonnull String itemOid) {
        // Removes by key and hands back the collection the lookup returns for that item OID;
        // removeAnalysisVariable below removes one given instance and reports a boolean instead.
        return analysisVariables.remove(itemOid);
    }

    public boolean removeAnalysisVariable(@Nonnull AnalysisVariable analysisVariable) {
        return analysisVariables.remove(analysisVariable);
    }

    public boolean removeAnalysisVariables(@Nonnull Collection<AnalysisVariable> analysisVariables) {
        return this.analysisVariables.removeAll(analysisVariables);
    }

    public void clearAnalysisVariables() {
        analysisVariables.clear();
    }

    @JsonIgnore
    @Nullable
    public String getItemGroupOid() {
        return getString(ITEM_GROUP_OID_ATTRIBUTE);
    }

    public void setItemGroupOid(@Nullable String oid) {
        setString(ITEM_GROUP_OID_ATTRIBUTE, oid);
    }

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // A fresh list is built on each call, so a caller may change it without touching this
        // element's children.
        final List<AbstractElement> recognizedElements = new ArrayList<>();

        if (whereClauseReference != null) {
            recognizedElements.add(whereClauseReference);
        }

        recognizedElements.addAll(analysisVariables.getElements());

        return recognizedElements;
    }

    @Nonnull
    @Override
    public String toString() {
        // With item group OID IG.ADSL this gives Analysis Dataset (Item Group OID = IG.ADSL); an
        // unset OID prints as null.
        return "Analysis Dataset (Item Group OID = " + getItemGroupOid() + ")";
    }

    @Nonnull
    @Override
    public AnalysisDataset deepCopy() {
        final AnalysisDataset analysisDataset = new AnalysisDataset();
        deepCopyCommon(analysisDataset);

        // The reference is copied only when present, so the copy of a dataset without one keeps a
        // null field.
        if (this.whereClauseReference != null) {
            analysisDataset.setWhereClauseReference(this.whereClauseReference.deepCopy());
        }

        // Each variable is deep-copied and re-added through addAnalysisVariable, so the copy fills
        // its own lookup instead of sharing this one.
        for (AnalysisVariable analysisVariable : this.analysisVariables.getElements()) {
            analysisDataset.addAnalysisVariable(analysisVariable.deepCopy());
        }

        return analysisDataset;
    }
}
