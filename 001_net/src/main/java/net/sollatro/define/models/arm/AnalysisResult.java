/*
 * Gathers one analysis result of a result display: identifying OIDs, the reason and purpose, a
 * description, the datasets used, supporting documentation and programming code. Every part is
 * optional and starts null, set through chained setters, so readers must null-check each getter.
 * The nested AnalysisDatasets, Documentation and ProgrammingCode are held by reference, so
 * changing them after they are set also changes this result.
 */
package net.sollatro.define.models.arm;

import net.sollatro.define.models.Description;

/** An arm:AnalysisResult of a result display. */
public class AnalysisResult {
    private String oid;
    /**
     * The parameter is kept as an OID string, not a resolved item.
     */
    private String parameterOid;
    /**
     * Independent of parameterOid; nothing here derives one from the other.
     */
    private String paramcdDataset;
    /**
     * Reason and purpose are stored as free strings with no check against a term list.
     */
    private String analysisReason;
    private String analysisPurpose;
    private Description description;
    /**
     * Null until set: unlike the list fields of the other arm classes, there is no default empty
     * object.
     */
    private AnalysisDatasets analysisDatasets;
    private Documentation documentation;
    private ProgrammingCode programmingCode;

    public String getOid() {
        return oid;
    }

    public AnalysisResult setOid(String oid) {
        this.oid = oid;
        return this;
    }

    public String getParameterOid() {
        return parameterOid;
    }

    public AnalysisResult setParameterOid(String parameterOid) {
        this.parameterOid = parameterOid;
        return this;
    }

    public String getParamcdDataset() {
        return paramcdDataset;
    }

    public AnalysisResult setParamcdDataset(String paramcdDataset) {
        this.paramcdDataset = paramcdDataset;
        return this;
    }

    public String getAnalysisReason() {
        return analysisReason;
    }

    public AnalysisResult setAnalysisReason(String analysisReason) {
        this.analysisReason = analysisReason;
        return this;
    }

    public String getAnalysisPurpose() {
        return analysisPurpose;
    }

    public AnalysisResult setAnalysisPurpose(String analysisPurpose) {
        this.analysisPurpose = analysisPurpose;
        return this;
    }

    public Description getDescription() {
        return description;
    }

    public AnalysisResult setDescription(Description description) {
        this.description = description;
        return this;
    }

    public AnalysisDatasets getAnalysisDatasets() {
        return analysisDatasets;
    }

    public AnalysisResult setAnalysisDatasets(AnalysisDatasets analysisDatasets) {
        this.analysisDatasets = analysisDatasets;
        return this;
    }

    public Documentation getDocumentation() {
        return documentation;
    }

    public AnalysisResult setDocumentation(Documentation documentation) {
        this.documentation = documentation;
        return this;
    }

    public ProgrammingCode getProgrammingCode() {
        return programmingCode;
    }

    public AnalysisResult setProgrammingCode(ProgrammingCode programmingCode) {
        this.programmingCode = programmingCode;
        return this;
    }
}
