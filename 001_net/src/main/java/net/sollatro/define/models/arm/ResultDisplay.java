/*
 * Describes one table or figure: its OID, name, description, document reference, and the analysis
 * results it shows, kept in the order added. Study stores displays under an OID passed to
 * setResultDisplay, so that key need not match getOID(). The scalar fields start null, while the
 * results list is final, never null, returned live, and accepts duplicates.
 */
package net.sollatro.define.models.arm;

import java.util.ArrayList;
import java.util.List;

import net.sollatro.define.models.Description;
import net.sollatro.define.models.DocumentReference;

/** An arm:ResultDisplay: a table or figure and its analysis results. */
public class ResultDisplay {
    /**
     * Named in upper case with getOID/setOID, like ItemGroup.getOID, whereas most model classes
     * here use oid and getOid.
     */
    private String OID;
    private String name;
    private Description description;
    private DocumentReference documentReference;
    private final List<AnalysisResult> analysisResults = new ArrayList<>();

    public String getOID() {
        return OID;
    }

    public ResultDisplay setOID(String OID) {
        this.OID = OID;
        return this;
    }

    public String getName() {
        return name;
    }

    public ResultDisplay setName(String name) {
        this.name = name;
        return this;
    }

    public Description getDescription() {
        return description;
    }

    public ResultDisplay setDescription(Description description) {
        this.description = description;
        return this;
    }

    public DocumentReference getDocumentReference() {
        return documentReference;
    }

    public ResultDisplay setDocumentReference(DocumentReference documentReference) {
        this.documentReference = documentReference;
        return this;
    }

    public List<AnalysisResult> getAnalysisResults() {
        return analysisResults;
    }

    public ResultDisplay add(AnalysisResult analysisResult) {
        this.analysisResults.add(analysisResult);
        return this;
    }
}
