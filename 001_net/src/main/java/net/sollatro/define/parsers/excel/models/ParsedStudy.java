/*
 * Holds what a parser reads about one study. Four identity values are fixed at construction, two
 * standard values can be changed later, and each tab has a list filled through add methods in read
 * order. Unlike the header values in ParsedSpec, standardName and standardVersion start as null,
 * not "". Where clauses and analysis criteria use the same three-state scheme: null when they live
 * in another tab, an immutable empty list once marked, or a list created by the first add.
 */
package net.sollatro.define.parsers.excel.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Representation of the data parsed out of an Excel based definition specification. */
public class ParsedStudy {

  /**
   * Fixed by the constructor with no null check, so these getters return whatever was passed, null
   * included.
   */
  private final String name;
  private final String description;
  private final String protocol;
  private final String language;
  /**
   * Null until the setters are called, since the constructor takes no argument for them.
   */
  private String standardName;
  private String standardVersion;

  /**
   * Final lists created empty. Getters return them directly, so callers see and can change the
   * live contents.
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

  public ParsedStudy(String name, String description, String protocol, String language) {
    this.name = name;
    this.description = description;
    this.protocol = protocol;
    this.language = language;
  }

  public String getStandardName() {
    return standardName;
  }

  public void setStandardName(String standardName) {
    this.standardName = standardName;
  }

  public String getStandardVersion() {
    return standardVersion;
  }

  public void setStandardVersion(String standardVersion) {
    this.standardVersion = standardVersion;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public String getProtocol() {
    return protocol;
  }

  public String getLanguage() {
    return language;
  }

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

  /**
   * May return null when the clauses are inside the value level tab, or an immutable empty list
   * after markEmptyWhereClauses.
   */
  public List<ParsedWhereClause> getWhereClauses() {
    return whereClauses;
  }

  public void addWhereClause(ParsedWhereClause whereClause) {
    // The first add creates the list and so marks the study as having a separate where clause tab.
    // After markEmptyWhereClauses the field is immutable and the add throws
    // UnsupportedOperationException.
    if (whereClauses == null) {
      whereClauses = new ArrayList<>();
    }
    whereClauses.add(whereClause);
  }

  /**
   * Replaces the list, dropping any clauses already added.
   */
  public void markEmptyWhereClauses() {
    whereClauses = Collections.emptyList();
  }

  public boolean containsSeparateWhereClauses() {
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
    // Same lazy creation as for where clauses: the first criterion switches on separate-tab mode.
    if (this.analysisCriteria == null) {
      this.analysisCriteria = new ArrayList<>();
    }
    this.analysisCriteria.add(analysisCriteria);
  }

  /**
   * Null while the criteria are read from the analysis results tab.
   */
  public List<ParsedAnalysisCriteria> getAnalysisCriteria() {
    return analysisCriteria;
  }

  /**
   * After this, containsSeparateAnalysisCriteria is true with no rows, and addAnalysisCriteria
   * throws UnsupportedOperationException.
   */
  public void markEmptyCriteria() {
    analysisCriteria = Collections.emptyList();
  }

  public boolean containsSeparateAnalysisCriteria() {
    return analysisCriteria != null;
  }

}
