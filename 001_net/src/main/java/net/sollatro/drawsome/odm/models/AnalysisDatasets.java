/*
 * Models the arm:AnalysisDatasets grouping element. Its AnalysisDataset children live in an
 * ElementLookup keyed by each dataset's item group OID, and every add, get, remove and clear
 * method delegates to that lookup. The optional comment OID is kept in the attribute store
 * inherited from AbstractElement. getRecognizedElements and deepCopy both walk the datasets in the
 * order the lookup returns them.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * According to the specification:
 * <p>
 * <code>
 * <xs:element name="AnalysisDatasets">
 *   <xs:annotation>
 *     <xs:documentation>Groups defined Analysis Datasets for an Analysis Result</xs:documentation>
 *   </xs:annotation>
 *   <xs:complexType>
 *     <xs:sequence>
 *       <xs:element ref="arm:AnalysisDataset" maxOccurs="unbounded"/>
 *     </xs:sequence>
 *     <xs:attribute name="CommentOID" type="def:oidType" use="optional"/>
 *   </xs:complexType>
 * </xs:element>
 * </code>
 */
public final class AnalysisDatasets extends AbstractElement {
    /** The local name of the element as defined by ODM */
    public static final String  ELEMENT_LOCAL_NAME =
            "AnalysisDatasets";
    /** The name of the element as defined by ODM */
    public static final String  ELEMENT =
            "arm:AnalysisDatasets";

    /** The local name for the COMMENT_OID attribute */
    public static final String  COMMENT_OID_ATTRIBUTE_LOCAL_NAME =  "CommentOID";
    /** The name of the COMMENT_OID attribute as defined in the specification */
    public static final String  COMMENT_OID_ATTRIBUTE =
            "def:CommentOID";

    /**
     * Keyed by AnalysisDataset::getItemGroupOid; the ByItemGroupOid methods pass their argument to
     * this lookup as the key.
     */
    @Nonnull
    @JsonIgnore
    private final ElementLookup<AnalysisDataset> datasets =
            ElementLookup.newInstance(AnalysisDataset.class, AnalysisDataset::getItemGroupOid);
    /**
     * Jackson writes the datasets under the datasets property through this private getter and
     * leaves the property out when it is empty, while the public getter is JsonIgnore.
     */
    @SuppressWarnings("unused")
    @JsonProperty("datasets")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Nonnull
    private Collection<AnalysisDataset> getDatasetsInitializer() {
        return datasets.getElements();
    }

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    public void addAnalysisDataset(@Nonnull AnalysisDataset dataset) {
        datasets.add(dataset);
    }

    public void addAnalysisDatasets(@Nonnull Collection<AnalysisDataset> datasets) {
        this.datasets.addAll(datasets);
    }

    @Nullable
    public AnalysisDataset getAnalysisDatasetByItemGroupOid(@Nonnull String itemGroupOid) {
        return datasets.getElement(itemGroupOid);
    }

    @Nonnull
    public Collection<AnalysisDataset> getAnalysisDatasetsByItemGroupOid(@Nonnull String itemGroupOid) {
        return datasets.getElements(itemGroupOid);
    }

    @JsonIgnore
    @Nonnull
    public Collection<AnalysisDataset> getAnalysisDatasets() {
        return Collections.unmodifiableCollection(datasets.getElements());
    }

    @Nonnull
    public Collection<AnalysisDataset> removeAnalysisDatasetByItemGroupOid(@Nonnull String itemGroupOid) {
        // Removes by key and returns what the lookup gives back for that item group OID, unlike
        // removeAnalysisDataset, which targets one instance and reports a boolean.
        return datasets.remove(itemGroupOid);
    }

    public boolean removeAnalysisDataset(@Nonnull AnalysisDataset dataset) {
        return datasets.remove(dataset);
    }

    public boolean removeAnalysisDatasets(@Nonnull Collection<AnalysisDataset> datasets) {
        return this.datasets.removeAll(datasets);
    }

    public void clearAnalysisDatasets() {
        datasets.clear();
    }

    @JsonIgnore
    @Nullable
    public String getCommentOid() {
        // The attribute is stored under the prefixed name def:CommentOID held in
        // COMMENT_OID_ATTRIBUTE, not under COMMENT_OID_ATTRIBUTE_LOCAL_NAME, so other code reading
        // it directly must use the same key.
        return getString(COMMENT_OID_ATTRIBUTE);
    }

    public void setCommentOid(@Nullable String value) {
        setString(COMMENT_OID_ATTRIBUTE, value);
    }

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // Only the datasets count as recognized children; the wrapper stops callers from adding or
        // removing through the returned collection.
        return Collections.unmodifiableCollection(datasets.getElements());
    }

    @Nonnull
    @Override
    public String toString() {
        return "Analysis Datasets";
    }

    @Nonnull
    @Override
    public AnalysisDatasets deepCopy() {
        final AnalysisDatasets analysisDatasets = new AnalysisDatasets();
        deepCopyCommon(analysisDatasets);

        // Datasets are deep-copied one by one and re-added, so the copy gets its own lookup rather
        // than sharing this one.
        for (AnalysisDataset analysisDataset : this.datasets.getElements()) {
            analysisDatasets.addAnalysisDataset(analysisDataset.deepCopy());
        }

        return analysisDatasets;
    }
}
