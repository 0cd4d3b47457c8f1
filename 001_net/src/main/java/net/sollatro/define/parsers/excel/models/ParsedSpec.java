/*
 * Mutable collector that a parser fills while reading a specification workbook. Header values go
 * in through setters, and each tab's rows are appended through add methods in read order. Header
 * strings start as "" rather than null, and every row-list getter hands out the live backing list,
 * so later additions show through. Where clauses and analysis criteria have three states: null
 * when they live in another tab, an immutable empty list after the mark method, or a growing list
 * once the first row is added. Callers test the matching contains method before reading them.
 */
package net.sollatro.define.parsers.excel.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Representation of the data parsed out of an Excel based definition specification.
 */
public class ParsedSpec {

    /**
     * Kinds of specification. The type field below is a free string, and nothing in this class
     * converts between it and these constants.
     */
    public enum SpecType {
        Standard,
        Terminology,
        Define,
        ReferenceData,
        Form,
    }

    /**
     * Header values default to the empty string, so getters return "" rather than null for cells
     * never set. Passing null to a setter does store null.
     */
    private String name = "";
    private String version = "";
    private String type = "";
    private String description = "";
    private String protocol = "";
    private String language = "";
    private String publisher = "";
    private String standardName = "";
    private String baseName = "";
    private String baseVersion = "";
    private String status = "";
    private String recommendedTerminology = "";

    /**
     * Model and validation settings are kept as raw cell text. For example, useForValidation is
     * not turned into a boolean here.
     */
    private String model = "";
    private String modelName = "";
    private String modelVersion = "";
    private String useForValidation = "";
    private String validationSet = "";
    private String sdtmDatasets = "";

    /**
     * Kept as one raw string, like the other header values.
     */
    private String sourceSpecs = "";

    /**
     * Row lists are final and created empty, so their getters never return null. Order follows the
     * add calls, and duplicates are kept.
     */
    private final List<ParsedDataset> datasets = new ArrayList<>();
    private final List<ParsedVariable> variables = new ArrayList<>();
    private final List<ParsedValueLevel> valueLevel = new ArrayList<>();

    // Two choices:
    // - null: where clauses are contained in the value level tab
    // - non-null: where clauses are contained in their own tab
    private List<ParsedWhereClause> whereClauses = null;

    private final List<ParsedCodelist> codelists = new ArrayList<>();
    private final List<ParsedDictionary> dictionaries = new ArrayList<>();
    private final List<ParsedMethod> methods = new ArrayList<>();
    private final List<ParsedComment> comments = new ArrayList<>();
    private final List<ParsedDocument> documents = new ArrayList<>();
    private final List<ParsedAnalysisDisplay> analysisDisplays = new ArrayList<>();
    private final List<ParsedAnalysisResult> analysisResults = new ArrayList<>();

    // Two choices:
    // - null: analysis criteria are contained in the analysis results tab
    // - non-null: analysis criteria are contained in their own tab
    private List<ParsedAnalysisCriteria> analysisCriteria;

    private final List<ParsedReferenceData> referenceData = new ArrayList<>();

    /**
     * Each form-related kind of row (events, forms, sections, questions, units, terms and schedule
     * entries) has its own always-present list, unlike where clauses and criteria.
     */
    private final List<ParsedEvent> events = new ArrayList<>();
    private final List<ParsedForm> forms = new ArrayList<>();
    private final List<ParsedSection> sections = new ArrayList<>();
    private final List<ParsedQuestion> questions = new ArrayList<>();
    private final List<ParsedUnit> units = new ArrayList<>();
    private final List<ParsedTerm> terms = new ArrayList<>();
    private final List<ParsedScheduleOfActivities> scheduleOfActivities = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getStandardName() {
        return standardName;
    }

    public void setStandardName(String standardName) {
        this.standardName = standardName;
    }

    public String getBaseName() {
        return baseName;
    }

    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    public String getBaseVersion() {
        return baseVersion;
    }

    public void setBaseVersion(String baseVersion) {
        this.baseVersion = baseVersion;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRecommendedTerminology() {
        return recommendedTerminology;
    }

    public void setRecommendedTerminology(String recommendedTerminology) {
        this.recommendedTerminology = recommendedTerminology;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelVersion() {
        return modelVersion;
    }

    public void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }

    public String getUseForValidation() {
        return useForValidation;
    }

    public void setUseForValidation(String useForValidation) {
        this.useForValidation = useForValidation;
    }

    public String getValidationSet() {
        return validationSet;
    }

    public void setValidationSet(String validationSet) {
        this.validationSet = validationSet;
    }

    public String getSdtmDatasets() {
        return sdtmDatasets;
    }

    public void setSdtmDatasets(String sdtmDatasets) {
        this.sdtmDatasets = sdtmDatasets;
    }

    /**
     * Returns the backing list itself, so modifying it changes this spec. The same holds for each
     * of the other always-present row lists.
     */
    public List<ParsedDataset> getDatasets() {
        return datasets;
    }

    public void addDataset(ParsedDataset dataset) {
        datasets.add(dataset);
    }

    public void addVariable(ParsedVariable variable) {
        variables.add(variable);
    }

    public List<ParsedVariable> getVariables() {
        return variables;
    }

    public void addValueLevel(ParsedValueLevel valueLevel) {
        this.valueLevel.add(valueLevel);
    }

    public List<ParsedValueLevel> getValueLevel() {
        return valueLevel;
    }

    public String getSourceSpecs() {
        return sourceSpecs;
    }

    public void setSourceSpecs(String sourceSpecs) {
        this.sourceSpecs = sourceSpecs;
    }

    /**
     * Returns null while where clauses are read from the value level tab, so check
     * containsSeparateWhereClauses before iterating.
     */
    public List<ParsedWhereClause> getWhereClauses() {
        return whereClauses;
    }

    public void addWhereClause(ParsedWhereClause whereClause) {
        // The first added clause creates the list. That switches the spec into separate-tab mode
        // even if markEmptyWhereClauses was never called.
        if (whereClauses == null) {
            whereClauses = new ArrayList<>();
        }
        // If markEmptyWhereClauses ran earlier, the field holds Collections.emptyList(), which is
        // immutable, so this add throws UnsupportedOperationException. Only mark empty when no
        // clause will follow.
        whereClauses.add(whereClause);
    }

    public void markEmptyWhereClauses() {
        // Records that a where clause tab exists but holds no rows: containsSeparateWhereClauses
        // becomes true while the list stays empty. Calling this after clauses were added replaces
        // the list and discards them.
        whereClauses = Collections.emptyList();
    }

    public boolean containsSeparateWhereClauses() {
        // Trace: a new spec gives false. After markEmptyWhereClauses it gives true with size 0.
        // After two addWhereClause calls on a new spec it gives true with size 2.
        return whereClauses != null;
    }

    public void addCodelist(ParsedCodelist codelist) {
        codelists.add(codelist);
    }

    public List<ParsedCodelist> getCodelists() {
        return codelists;
    }

    public void addDictionary(ParsedDictionary dictionary) {
        dictionaries.add(dictionary);
    }

    public List<ParsedDictionary> getDictionaries() {
        return dictionaries;
    }

    public void addMethod(ParsedMethod method) {
        methods.add(method);
    }

    public List<ParsedMethod> getMethods() {
        return methods;
    }

    public void addComment(ParsedComment comment) {
        comments.add(comment);
    }

    public List<ParsedComment> getComments() {
        return comments;
    }

    public void addDocument(ParsedDocument document) {
        documents.add(document);
    }

    public List<ParsedDocument> getDocuments() {
        return documents;
    }

    public void addAnalysisDisplay(ParsedAnalysisDisplay display) {
        analysisDisplays.add(display);
    }

    public List<ParsedAnalysisDisplay> getAnalysisDisplays() {
        return analysisDisplays;
    }

    public void addAnalysisResult(ParsedAnalysisResult analysisResult) {
        analysisResults.add(analysisResult);
    }

    public List<ParsedAnalysisResult> getAnalysisResults() {
        return analysisResults;
    }

    public void addAnalysisCriteria(ParsedAnalysisCriteria analysisCriteria) {
        // Same lazy scheme as addWhereClause: the first criterion creates the list and turns on
        // separate-tab mode. Adding after markEmptyCriteria throws UnsupportedOperationException.
        if (this.analysisCriteria == null) {
            this.analysisCriteria = new ArrayList<>();
        }
        this.analysisCriteria.add(analysisCriteria);
    }

    public List<ParsedReferenceData> getReferenceData() {
        return referenceData;
    }

    public void addReferenceData(ParsedReferenceData referenceData) {
        this.referenceData.add(referenceData);
    }

    public List<ParsedEvent> getEvents() {
        return events;
    }

    public void addEvent(ParsedEvent event) {
        events.add(event);
    }

    public List<ParsedForm> getForms() {
        return forms;
    }

    public void addForm(ParsedForm form) {
        forms.add(form);
    }

    public List<ParsedSection> getSections() {
        return sections;
    }

    public void addSection(ParsedSection section) {
        sections.add(section);
    }

    public List<ParsedQuestion> getQuestions() {
        return questions;
    }

    public void addQuestion(ParsedQuestion question) {
        questions.add(question);
    }

    public List<ParsedUnit> getUnits() {
        return units;
    }

    public void addUnit(ParsedUnit unit) {
        units.add(unit);
    }

    public List<ParsedTerm> getTerms() {
        return terms;
    }

    public void addTerm(ParsedTerm term) {
        terms.add(term);
    }

    public List<ParsedScheduleOfActivities> getScheduleOfActivities() {
        return scheduleOfActivities;
    }

    public void addScheduleOfActivities(ParsedScheduleOfActivities scheduleOfActivities) {
        this.scheduleOfActivities.add(scheduleOfActivities);
    }

    /**
     * Null means the criteria sit in the analysis results tab, so test
     * containsSeparateAnalysisCriteria first.
     */
    public List<ParsedAnalysisCriteria> getAnalysisCriteria() {
        return analysisCriteria;
    }

    public void markEmptyCriteria() {
        // Marks a criteria tab that has no rows. This replaces, and so drops, any criteria already
        // added.
        analysisCriteria = Collections.emptyList();
    }

    public boolean containsSeparateAnalysisCriteria() {
        // True both for an empty marked tab and for a list with rows. Only a spec where neither
        // add nor mark was called gives false.
        return analysisCriteria != null;
    }

}
