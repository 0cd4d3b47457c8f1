/*
 * Holds a validation run's counts, options and report tables in final fields, filled only through
 * Builder. The setters record counts and inputs; build derives the rule, detail and unprocessed
 * tables and the options from the diagnostic context when one is set, and always derives the kept
 * and issue summaries from the validation result. The constructor then assigns every builder field
 * without copying. EMPTY is built with no context, so its counts are zero and its options,
 * callback, properties and context-derived tables are null.
 */
package net.belvelor.api.validator;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Table;

import java.util.Map;

import net.belvelor.api.validator.report.ReportUtils;
import net.belvelor.core.callback.EngineCallback;
import net.sollatro.validator.api.model.ValidationResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serialization needs a Jackson filter provider that resolves this id; the filter chooses which
 * getters appear in the output.
 */
@JsonFilter("validationMetricsFilter")
public class ValidatorMetrics {

  private static final Logger LOGGER = LoggerFactory.getLogger(ValidatorUtils.class);
  /**
   * Each count is zero when its setter is never called.
   */
  private final long duration;
  private final long datasetsTotal;
  private final long messageCount;
  private final long checkCount;
  private final long recordCount;
  private final int subjectCount;
  private final int ruleCount;
  private final ValidatorOptions options;
  private final EngineCallback callback;
  /**
   * Set only from an ImmutableMap, so it cannot be changed through the getter; null if never set.
   */
  private final Map<String, String> propertiesMap;
  /**
   * The kept and issue summaries come from the validation result, while the unprocessed, detail
   * and rule tables come from the diagnostic context.
   */
  private final Table<String, ReportUtils.Header, Object> keptSummary;
  private final Table<String, ReportUtils.Header, Object> unprocessedSummary;
  private final Table<String, ReportUtils.RuleHeaders, Object> issueSummary;
  private final Table<String, ReportUtils.RuleHeaders, Object> detailTable;
  private final Table<String, ReportUtils.RuleHeaders, String> rules;
  private final boolean isDefine;
  /**
   * Built during class initialization, so ReportUtils.summary and issueSummary must accept a null
   * result and null filter for this class to load.
   */
  public static final ValidatorMetrics EMPTY = new ValidatorMetrics(builder());

  /**
   * Tables are stored by reference, so the built object shares the same table objects the builder
   * held.
   */
  private ValidatorMetrics(Builder builder) {
    this.duration = builder.duration;
    this.recordCount = builder.recordCount;
    this.datasetsTotal = builder.datasetsTotal;
    this.messageCount = builder.messageCount;
    this.checkCount = builder.checkCount;
    this.subjectCount = builder.subjectCount;
    this.ruleCount = builder.ruleCount;
    this.propertiesMap = builder.propertiesMap;
    this.keptSummary = builder.keptSummary;
    this.issueSummary = builder.issueSummary;
    this.unprocessedSummary = builder.unprocessedSummary;
    this.detailTable = builder.detailTable;
    this.rules = builder.rules;
    this.options = builder.options;
    this.callback = builder.callback;
    this.isDefine = builder.isDefine;
  }

  public long getDuration() {
    return duration;
  }

  public long getRecordCount() {
    return recordCount;
  }

  public long getDatasetsTotal() {
    return datasetsTotal;
  }

  public long getMessageCount() {
    return messageCount;
  }

  public long getCheckCount() {
    return checkCount;
  }

  public int getSubjectCount() {
    return subjectCount;
  }

  public int getRuleCount() {
    return ruleCount;
  }

  public Map<String, String> getPropertiesMap() {
    return propertiesMap;
  }

  public Table<String, ReportUtils.Header, Object> getKeptSummary() {
    return keptSummary;
  }

  public Table<String, ReportUtils.RuleHeaders, Object> getIssueSummary() {
    return issueSummary;
  }

  public Table<String, ReportUtils.Header, Object> getUnprocessedSummary() {
    return unprocessedSummary;
  }

  public Table<String, ReportUtils.RuleHeaders, Object> getDetailTable() {
    return detailTable;
  }

  public Table<String, ReportUtils.RuleHeaders, String> getRules() {
    return rules;
  }

  public ValidatorOptions getOptions() {
    return options;
  }

  public EngineCallback getCallback() {
    return callback;
  }

  public boolean isDefine() {
    return isDefine;
  }

  /**
   * Most setters are package-private; from outside this package only the callback, context and
   * define flag can be set.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {

    /**
     * Used only as input to the summaries; the built object does not keep it.
     */
    private ValidationResult validationResult;
    /**
     * When null, build leaves every context-derived field null.
     */
    private ValidatorUtils.DiagnosticContext context;
    private long duration;
    private long datasetsTotal;
    private long messageCount;
    private long checkCount;
    private long recordCount;
    private int subjectCount;
    private int ruleCount;
    private ValidatorOptions options;
    private EngineCallback callback;
    private Map<String, String> propertiesMap;
    private Table<String, ReportUtils.Header, Object> keptSummary;
    private Table<String, ReportUtils.Header, Object> unprocessedSummary;
    private Table<String, ReportUtils.RuleHeaders, Object> issueSummary;
    private Table<String, ReportUtils.RuleHeaders, Object> detailTable;
    private Table<String, ReportUtils.RuleHeaders, String> rules;
    private boolean isDefine;

    private Builder() {
    }

    Builder setDuration(long duration) {
      this.duration = duration;
      return this;
    }

    Builder setRecordCount(long recordCount) {
      this.recordCount = recordCount;
      return this;
    }

    Builder setDatasetsTotal(long datasetsTotal) {
      this.datasetsTotal = datasetsTotal;
      return this;
    }

    Builder setMessageCount(long messageCount) {
      this.messageCount = messageCount;
      return this;
    }

    Builder setCheckCount(long checkCount) {
      this.checkCount = checkCount;
      return this;
    }

    int getSubjectCount() {
      return subjectCount;
    }

    Builder setSubjectCount(int subjectCount) {
      this.subjectCount = subjectCount;
      return this;
    }

    Builder setRuleCount(int ruleCount) {
      this.ruleCount = ruleCount;
      return this;
    }

    /**
     * Taking an ImmutableMap keeps the stored map unmodifiable.
     */
    Builder setPropertiesMap(ImmutableMap<String, String> propertiesMap) {
      this.propertiesMap = propertiesMap;
      return this;
    }

    public Builder setCallback(EngineCallback callback) {
      this.callback = callback;
      return this;
    }

    Builder setValidationResult(ValidationResult validationResult) {
      this.validationResult = validationResult;
      return this;
    }

    public Builder setContext(ValidatorUtils.DiagnosticContext context) {
      this.context = context;
      return this;
    }

    public Builder setDefine(boolean value) {
      this.isDefine = value;
      return this;
    }

    /**
     * Reads from the context, so setContext must have been called with a non-null context first.
     */
    public ValidatorOptions getOptions() {
      return context.getOptions();
    }

    /**
     * Returns the context's callback, which is separate from the value given to setCallback that
     * build stores.
     */
    public EngineCallback getCallback() {
      return context.getCallback();
    }

    public ValidatorMetrics build() {
      // Passed to both the rule table and the issue summary; a set context needs options with a
      // non-null standard.
      String agency = context != null ? context.getOptions().getStandard().getFilter() : null;

      if (context != null) {
        this.rules = ReportUtils.rules(context.getRules(), agency);
        this.options = context.getOptions();
        this.detailTable = context.getDiagnosticTable();
        this.unprocessedSummary = context.getUnprocessedTable();
      }
      // Recomputed on every build call; the result is null if setValidationResult was never
      // called, as for EMPTY.
      this.keptSummary = ReportUtils.summary(this.validationResult);
      this.issueSummary = ReportUtils.issueSummary(this.validationResult, agency);
      
      // build can run more than once, each time re-deriving the tables and returning a new object.
      return new ValidatorMetrics(this);
    }
  }

}
