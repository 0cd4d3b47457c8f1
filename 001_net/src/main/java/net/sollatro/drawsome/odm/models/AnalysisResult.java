/*
 * Models one arm:AnalysisResult element. Its four optional children, Description,
 * AnalysisDatasets, Documentation and ProgrammingCode, are held in plain nullable fields whose
 * setters replace them outright. The OID, ParameterOID, AnalysisReason and AnalysisPurpose
 * attributes go to the attribute store inherited from AbstractElement through getString and
 * setString. getRecognizedElements and deepCopy both visit the children in the xs:sequence order
 * of the class comment and skip any that are null. For JSON, Jackson reads the child fields
 * directly and drops null ones, while the public getters are hidden with JsonIgnore.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * According to the specification:
 * <p>
 * <code>
 * <xs:element name="AnalysisResult">
 *   <xs:complexType>
 *     <xs:sequence>
 *       <xs:element ref="def:Description" minOccurs="0"/>
 *       <xs:element ref="arm:AnalysisDatasets" minOccurs="0"/>
 *       <xs:element ref="def:Documentation" minOccurs="0"/>
 *       <xs:element ref="def:ProgrammingCode" minOccurs="0"/>
 *     </xs:sequence>
 *     <xs:attribute name="OID" type="def:oidType" use="required"/>
 *     <xs:attribute name="ParameterOID" type="def:oidType" use="optional"/>
 *     <xs:attribute name="AnalysisReason" type="xs:string" use="required"/>
 *     <xs:attribute name="AnalysisPurpose" type="arm:AnalysisPurpose" use="required"/>
 *   </xs:complexType>
 * </xs:element>
 * </code>
 */
public final class AnalysisResult extends AbstractElement {
    /** The local name of the element as defined by ODM */
    @SuppressWarnings("WeakerAccess")
    public static final String  ELEMENT_LOCAL_NAME =
            "AnalysisResult";
    /** The name of the element as defined by ODM */
    public static final String  ELEMENT =
            "arm:AnalysisResult";

    /** The local name for the OID attribute */
    public static final String OID_ATTRIBUTE =  "OID";
    /** The local name for the PARAMETER_OID attribute */
    public static final String  PARAMETER_OID_ATTRIBUTE =   "ParameterOID";
    /** The local name for the ANALYSIS_REASON attribute */
    public static final String  ANALYSIS_REASON_ATTRIBUTE = "AnalysisReason";
    /** The local name for the ANALYSIS_PURPOSE attribute */
    public static final String  ANALYSIS_PURPOSE_ATTRIBUTE =
            "AnalysisPurpose";

    /**
     * Nested grouping of the datasets this result uses; NON_NULL omits it from JSON when unset, as
     * with the other three child fields.
     */
    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    private AnalysisDatasets analysisDatasets;

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    private Description description;

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    private Documentation documentation;

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    private ProgrammingCode programmingCode;

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @JsonIgnore
    @Nullable
    public Description getDescription() {
        return description;
    }

    public void setDescription(@Nullable Description description) {
        this.description = description;
    }

    @JsonIgnore
    @Nullable
    public AnalysisDatasets getAnalysisDatasets() {
        return analysisDatasets;
    }

    public void setAnalysisDatasets(@Nullable AnalysisDatasets analysisDatasets) {
        this.analysisDatasets = analysisDatasets;
    }

    @JsonIgnore
    @Nullable
    public Documentation getDocumentation() {
        return documentation;
    }

    public void setDocumentation(@Nullable Documentation documentation) {
        this.documentation = documentation;
    }

    @JsonIgnore
    @Nullable
    public ProgrammingCode getProgrammingCode() {
        return programmingCode;
    }

    public void setProgrammingCode(@Nullable ProgrammingCode programmingCode) {
        this.programmingCode = programmingCode;
    }

    /**
     * Returns the OID that AnalysisResultDisplay uses as the lookup key for its results.
     */
    @JsonIgnore
    @Nullable
    public String getOid() {
        return getString(OID_ATTRIBUTE);
    }

    public void setOid(@Nullable String value) {
        setString(OID_ATTRIBUTE, value);
    }

    @JsonIgnore
    @Nullable
    public String getParameterOid() {
        return getString(PARAMETER_OID_ATTRIBUTE);
    }

    public void setParameterOid(@Nullable String value) {
        setString(PARAMETER_OID_ATTRIBUTE, value);
    }

    @JsonIgnore
    @Nullable
    public String getAnalysisReason() {
        return getString(ANALYSIS_REASON_ATTRIBUTE);
    }

    public void setAnalysisReason(@Nullable String value) {
        setString(ANALYSIS_REASON_ATTRIBUTE, value);
    }

    /**
     * Stored as a free string with no check against the arm:AnalysisPurpose type named in the
     * schema, so any value, including null, is accepted.
     */
    @JsonIgnore
    @Nullable
    public String getAnalysisPurpose() {
        return getString(ANALYSIS_PURPOSE_ATTRIBUTE);
    }

    public void setAnalysisPurpose(@Nullable String value) {
        setString(ANALYSIS_PURPOSE_ATTRIBUTE, value);
    }

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // A new list is built on each call, and the fixed order of the ifs puts description before
        // datasets, documentation and programming code, matching the schema sequence. Null
        // children are left out, so a result with none set yields an empty list.
        final List<AbstractElement> recognizedElements = new ArrayList<>();

        if (description != null) {
            recognizedElements.add(description);
        }

        if (analysisDatasets != null) {
            recognizedElements.add(analysisDatasets);
        }

        if (documentation != null) {
            recognizedElements.add(documentation);
        }

        if (programmingCode != null) {
            recognizedElements.add(programmingCode);
        }

        return recognizedElements;
    }

    @Nonnull
    @Override
    public String toString() {
        // With OID AR.1 this gives Analysis Result (AR.1); an unset OID prints as null.
        return "Analysis Result (" + getOid() + ")";
    }

    @Nonnull
    @Override
    public AnalysisResult deepCopy() {
        final AnalysisResult analysisResult = new AnalysisResult();
        // After deepCopyCommon, each child is copied through its own deepCopy and only when
        // non-null, so the copy holds the deepCopy results rather than the original child objects,
        // and unset children stay null.
        deepCopyCommon(analysisResult);

        if (this.description != null) {
            analysisResult.setDescription(this.description.deepCopy());
        }

        if (this.analysisDatasets != null) {
            analysisResult.setAnalysisDatasets(this.analysisDatasets.deepCopy());
        }

        if (this.documentation != null) {
            analysisResult.setDocumentation(this.documentation.deepCopy());
        }

        if (this.programmingCode != null) {
            analysisResult.setProgrammingCode(this.programmingCode.deepCopy());
        }

        return analysisResult;
    }
}
