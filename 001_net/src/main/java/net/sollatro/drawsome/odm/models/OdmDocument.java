/*
 * Models the root ODM element, which holds three optional child elements in fields and keeps its
 * attributes through the inherited getString/setString and getOffsetDateTime/setOffsetDateTime
 * helpers, keyed by the attribute-name constants declared here. The Study, ClinicalData and
 * ReferenceData children are plain nullable references that may be set in any combination.
 * getRecognizedElements and deepCopy both walk those three fields in the same fixed order and skip
 * any that are null. Jackson writes the child fields directly through @JsonProperty. Every getter
 * is marked @JsonIgnore, so Jackson does not also emit the getters as extra properties.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>Represents the ODM root element.</p>
 */
public final class OdmDocument extends AbstractElement {

    /**
     * getElementName returns this name. The other constants name the attributes that the accessors
     * below read and write.
     */
    public static final String ELEMENT = "ODM";
    public static final String SCHEMA_LOCATION_ATTRIBUTE_LOCAL_NAME = "schemaLocation";
    /**
     * Namespaced attributes are keyed by prefix plus local name. SCHEMA_LOCATION_ATTRIBUTE is
     * therefore "xsi:schemaLocation", and that full string is what getSchemaLocation looks up. The
     * _LOCAL_NAME constant keeps the part without the prefix.
     */
    public static final String SCHEMA_LOCATION_ATTRIBUTE = "xsi:" + SCHEMA_LOCATION_ATTRIBUTE_LOCAL_NAME;
    public static final String ODM_VERSION_ATTRIBUTE = "ODMVersion";
    public static final String FILE_TYPE_ATTRIBUTE = "FileType";
    public static final String FILE_OID_ATTRIBUTE = "FileOID";
    /**
     * CreationDateTime and AsOfDateTime go through the OffsetDateTime helpers rather than
     * getString/setString, so callers work with typed values instead of text.
     */
    public static final String CREATION_DATE_TIME_ATTRIBUTE = "CreationDateTime";
    public static final String PRIOR_FILE_OID_ATTRIBUTE = "PriorFileOID";
    public static final String AS_OF_DATE_TIME_ATTRIBUTE = "AsOfDateTime";
    public static final String ORIGINATOR_ATTRIBUTE = "Originator";
    public static final String SOURCE_SYSTEM_ATTRIBUTE = "SourceSystem";
    public static final String SOURCE_SYSTEM_VERSION_ATTRIBUTE = "SourceSystemVersion";
    public static final String CONTEXT_ATTRIBUTE_LOCAL_NAME = "Context";
    /**
     * The def, nciodm and data prefixes used here match the prefixes that OdmXmlNamespaces maps
     * for those namespace URIs. The xml prefix on XML_LANG_ATTRIBUTE is not in that map.
     */
    public static final String CONTEXT_ATTRIBUTE = "def:" + CONTEXT_ATTRIBUTE_LOCAL_NAME;
    public static final String GRANULARITY_ATTRIBUTE = "Granularity";
    public static final String CONTROLLED_TERMINOLOGY_VERSION_ATTRIBUTE_LOCAL_NAME = "ControlledTerminologyVersion";
    public static final String CONTROLLED_TERMINOLOGY_VERSION_ATTRIBUTE = "nciodm:" + CONTROLLED_TERMINOLOGY_VERSION_ATTRIBUTE_LOCAL_NAME;
    public static final String DATASET_XML_VERSION_ATTRIBUTE_LOCAL_NAME = "DatasetXMLVersion";
    public static final String DATASET_XML_VERSION_ATTRIBUTE = "data:" + DATASET_XML_VERSION_ATTRIBUTE_LOCAL_NAME;
    public static final String XML_LANG_ATTRIBUTE_LOCAL_NAME = "lang";
    public static final String XML_LANG_ATTRIBUTE = "xml:" + XML_LANG_ATTRIBUTE_LOCAL_NAME;

    /**
     * isNciThesaurus compares this literal with the SourceSystem attribute by exact,
     * case-sensitive string equality.
     */
    public static final String NCI_THESAURUS_LITERAL = "NCI Thesaurus";

    // ODM
    @JsonProperty
    @JsonInclude(value = NON_NULL)
    @Nullable
    private Study study;
    /**
     * Like study, this field is serialized by Jackson directly and is left out of the output when
     * null.
     */
    @JsonProperty
    @JsonInclude(value = NON_NULL)
    @Nullable
    private ClinicalData clinicalData;
    @JsonProperty
    @JsonInclude(value = NON_NULL)
    @Nullable
    private ReferenceData referenceData;

    /**
     * @see net.sollatro.drawsome.odm.models.AbstractElement#getElementName()
     */
    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    /**
     * @return an optional Study child
     */
    @Nullable
    @JsonIgnore
    public Study getStudy() {
        // Returns the stored reference itself, so changes made to the returned Study show up in
        // this document.
        return study;
    }

    /**
     * @param study an optional Study child
     */
    public void setStudy(@Nullable final Study study) {
        // Stores the given reference without copying it. Passing null drops the child from
        // getRecognizedElements and from deepCopy.
        this.study = study;
    }

    /**
     * @return an optional ClinicalData child
     */
    @Nullable
    @JsonIgnore
    public ClinicalData getClinicalData() {
        return clinicalData;
    }

    /**
     * @param clinicalData an optional ClinicalData child
     */
    public void setClinicalData(@Nullable final ClinicalData clinicalData) {
        this.clinicalData = clinicalData;
    }

    /**
     * @return an optional ReferenceData child
     */
    @Nullable
    @JsonIgnore
    public ReferenceData getReferenceData() {
        return referenceData;
    }

    /**
     * @param referenceData an optional ReferenceData child
     */
    public void setReferenceData(@Nullable final ReferenceData referenceData) {
        this.referenceData = referenceData;
    }

    /**
     * @return the FileType attribute
     */
    @Nullable
    @JsonIgnore
    public String getFileType() {
        // Every string attribute accessor delegates to the inherited getString/setString pair with
        // its constant as the key. A new attribute needs a constant and a pair of accessors that
        // follow this pattern.
        return getString(FILE_TYPE_ATTRIBUTE);
    }

    /**
     * @param value the FileType attribute
     */
    @JsonIgnore
    public void setFileType(@Nullable final String value) {
        setString(FILE_TYPE_ATTRIBUTE, value);
    }

    /**
     * @return the FileOID attribute
     */
    @Nullable
    @JsonIgnore
    public String getFileOid() {
        return getString(FILE_OID_ATTRIBUTE);
    }

    /**
     * @param value the FileOID attribute
     */
    @JsonIgnore
    public void setFileOid(@Nullable final String value) {
        setString(FILE_OID_ATTRIBUTE, value);
    }

    /**
     * @return the CreationDateTime attribute
     */
    @Nullable
    @JsonIgnore
    public OffsetDateTime getCreationDateTime() {
        // Any conversion between the stored attribute and OffsetDateTime is done by the inherited
        // helper, not in this class.
        return getOffsetDateTime(CREATION_DATE_TIME_ATTRIBUTE);
    }

    /**
     * @param value the CreationDateTime attribute
     */
    @JsonIgnore
    public void setCreationDateTime(@Nullable final OffsetDateTime value) {
        setOffsetDateTime(CREATION_DATE_TIME_ATTRIBUTE, value);
    }

    /**
     * @return the PriorFileOID attribute
     */
    @Nullable
    @JsonIgnore
    public String getPriorFileOid() {
        return getString(PRIOR_FILE_OID_ATTRIBUTE);
    }

    /**
     * @param value the PriorFileOID attribute
     */
    @JsonIgnore
    public void setPriorFileOid(@Nullable final String value) {
        setString(PRIOR_FILE_OID_ATTRIBUTE, value);
    }

    /**
     * @return the AsOfDateTime attribute
     */
    @Nullable
    @JsonIgnore
    public OffsetDateTime getAsOfDateTime() {
        return getOffsetDateTime(AS_OF_DATE_TIME_ATTRIBUTE);
    }

    /**
     * @param value the AsOfDateTime attribute
     */
    @JsonIgnore
    public void setAsOfDateTime(@Nullable final OffsetDateTime value) {
        setOffsetDateTime(AS_OF_DATE_TIME_ATTRIBUTE, value);
    }

    /**
     * @return the xsi:schemaLocation attribute
     */
    @Nullable
    @JsonIgnore
    public String getSchemaLocation() {
        // The key includes the "xsi:" prefix, so a value stored under the bare local name
        // "schemaLocation" would not be found here.
        return getString(SCHEMA_LOCATION_ATTRIBUTE);
    }

    /**
     * @param value the xsi:schemaLocation attribute
     */
    @JsonIgnore
    public void setSchemaLocation(@Nullable final String value) {
        setString(SCHEMA_LOCATION_ATTRIBUTE, value);
    }

    /**
     * @return the ODMVersion attribute
     */
    @Nullable
    @JsonIgnore
    public String getOdmVersion() {
        return getString(ODM_VERSION_ATTRIBUTE);
    }

    /**
     * @param value the ODMVersion attribute
     */
    @JsonIgnore
    public void setOdmVersion(@Nullable final String value) {
        setString(ODM_VERSION_ATTRIBUTE, value);
    }

    /**
     * @return the Originator attribute
     */
    @Nullable
    @JsonIgnore
    public String getOriginator() {
        return getString(ORIGINATOR_ATTRIBUTE);
    }

    /**
     * @param value the Originator attribute
     */
    @JsonIgnore
    public void setOriginator(@Nullable final String value) {
        setString(ORIGINATOR_ATTRIBUTE, value);
    }

    /**
     * @return the SourceSystem attribute
     */
    @Nullable
    @JsonIgnore
    public String getSourceSystem() {
        return getString(SOURCE_SYSTEM_ATTRIBUTE);
    }

    /**
     * @param value the SourceSystem attribute
     */
    @JsonIgnore
    public void setSourceSystem(@Nullable final String value) {
        setString(SOURCE_SYSTEM_ATTRIBUTE, value);
    }

    /**
     * @return whether the SourceSystem attribute equals {@link #NCI_THESAURUS_LITERAL}
     */
    @JsonIgnore
    public boolean isNciThesaurus() {
        // The literal is on the left of equals, so a missing SourceSystem (null) yields false
        // instead of throwing NullPointerException.
        return NCI_THESAURUS_LITERAL.equals(getSourceSystem());
    }

    /**
     * @return the SourceSystemVersion attribute
     */
    @Nullable
    @JsonIgnore
    public String getSourceSystemVersion() {
        return getString(SOURCE_SYSTEM_VERSION_ATTRIBUTE);
    }

    /**
     * @param value the SourceSystemVersion attribute
     */
    @JsonIgnore
    public void setSourceSystemVersion(@Nullable final String value) {
        setString(SOURCE_SYSTEM_VERSION_ATTRIBUTE, value);
    }

    /**
     * @return the def:Context attribute
     */
    @Nullable
    @JsonIgnore
    public String getContext() {
        // The lookup uses the prefixed key "def:Context".
        return getString(CONTEXT_ATTRIBUTE);
    }

    /**
     * @param value the def:Context attribute.
     */
    @JsonIgnore
    public void setContext(@Nullable final String value) {
        setString(CONTEXT_ATTRIBUTE, value);
    }

    /**
     * @return the Granularity attribute
     */
    @Nullable
    @JsonIgnore
    public String getGranularity() {
        return getString(GRANULARITY_ATTRIBUTE);
    }

    /**
     * @param value the Granularity attribute.
     */
    @JsonIgnore
    public void setGranularity(@Nullable final String value) {
        setString(GRANULARITY_ATTRIBUTE, value);
    }

    /**
     * @return the nciodm:ControlledTerminologyVersion attribute.
     */
    @Nullable
    @JsonIgnore
    public String getControlledTerminologyVersion() {
        // The lookup uses the prefixed key "nciodm:ControlledTerminologyVersion".
        return getString(CONTROLLED_TERMINOLOGY_VERSION_ATTRIBUTE);
    }

    /**
     * @param value the nciodm:ControlledTerminologyVersion attribute.
     */
    @JsonIgnore
    public void setControlledTerminologyVersion(@Nullable final String value) {
        setString(CONTROLLED_TERMINOLOGY_VERSION_ATTRIBUTE, value);
    }

    /**
     * @return the DatasetXMLVersion attribute.
     */
    @Nullable
    @JsonIgnore
    public String getDatasetXmlVersion() {
        // The lookup uses the prefixed key "data:DatasetXMLVersion".
        return getString(DATASET_XML_VERSION_ATTRIBUTE);
    }

    /**
     * @param value the DatasetXMLVersion attribute.
     */
    @JsonIgnore
    public void setDatasetXmlVersion(@Nullable final String value) {
        setString(DATASET_XML_VERSION_ATTRIBUTE, value);
    }

    /**
     * @return the xml:lang attribute
     */
    @Nullable
    @JsonIgnore
    public String getLanguage() {
        // The xml:lang attribute is exposed under the method name "language", but its key is still
        // "xml:lang".
        return getString(XML_LANG_ATTRIBUTE);
    }

    /**
     * @param language the xml:lang attribute
     */
    @JsonIgnore
    public void setLanguage(@Nullable final String language) {
        setString(XML_LANG_ATTRIBUTE, language);
    }

    /**
     * @see net.sollatro.drawsome.odm.models.AbstractElement#getRecognizedElements()
     */
    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // A new list is built on each call, so a caller that changes the result does not change
        // this document's children.
        final List<AbstractElement> recognizedElements = new ArrayList<>();

        // Children are added in the order Study, ClinicalData, ReferenceData, and null ones are
        // skipped. With no children set, the result is an empty list.
        if (study != null) {
            recognizedElements.add(study);
        }
        if (clinicalData != null) {
            recognizedElements.add(clinicalData);
        }
        if (referenceData != null) {
            recognizedElements.add(referenceData);
        }

        return recognizedElements;
    }

    /**
     * @see AbstractElement#toString()
     */
    @Override
    @Nonnull
    public String toString() {
        // Missing values are printed as "null" by string concatenation. For example, FileOID "F1"
        // with no ODMVersion gives "ODM: F1 (null)".
        return "ODM: " + getFileOid() + " (" + getOdmVersion() + ")";
    }

    /**
     * @see AbstractElement#deepCopy()
     */
    @Nonnull
    @Override
    public OdmDocument deepCopy() {
        final OdmDocument copy = new OdmDocument();

        // The state inherited from AbstractElement is passed to deepCopyCommon before the children
        // are copied.
        deepCopyCommon(copy);

        // Each present child is replaced by its own deepCopy, so the copy shares no child objects
        // with the source. An absent child stays null, because a new OdmDocument starts with all
        // three fields null.
        if (study != null) {
            copy.setStudy(study.deepCopy());
        }
        if (clinicalData != null) {
            copy.setClinicalData(clinicalData.deepCopy());
        }
        if (referenceData != null) {
            copy.setReferenceData(referenceData.deepCopy());
        }

        return copy;
    }
}
