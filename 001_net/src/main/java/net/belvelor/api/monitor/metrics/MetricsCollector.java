/*
 * Gathers one validation's metrics in a single shared instance whose fields two around-methods
 * fill. toValidatorMetricsPointcut lets the wrapped metrics computation run, then fills the
 * validation row and adds one issue row per domain, rule and context. iqDataBuildPointcut attaches
 * to the installation checks' observable, so their statuses and failed files are recorded as each
 * IQData item passes through. uploadMetrics then sends the four row groups, unless a collection
 * step cleared shouldUpload. Every row copies validationId when it is built, so the id must be set
 * before the pointcuts run.
 */
package net.belvelor.api.monitor.metrics;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.typesafe.config.Config;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.belvelor.api.iq.data.IQData;
import net.belvelor.api.iq.data.IQStatus;
import net.belvelor.api.iq.report.IQChecks;
import net.belvelor.api.model.StandardDef;
import net.belvelor.api.validator.ValidatorMetrics;
import net.belvelor.api.validator.ValidatorOptions;
import net.belvelor.api.validator.ValidatorSource;
import net.sollatro.validator.api.model.ConfigOptions;
import net.sollatro.validator.api.model.RuleMetrics;
import net.sollatro.validator.api.model.SourceOptions;
import net.sollatro.validator.api.model.ValidationResult;
import net.sollatro.validator.data.DataEntry;
import net.sollatro.validator.data.DataRecord;
import net.sollatro.validator.data.DataSource;
import net.sollatro.validator.data.InvalidDataException;
import net.sollatro.validator.data.SourceProvider;

import org.apache.commons.io.FilenameUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.exceptions.Exceptions;

/**
 * Collects the metrics of one validation (the validation row, the rule metrics as issues, the trial
 * summary, the files that failed their integrity check) while the validation, its metrics and the
 * installation checks are made, and uploads them on request. One shared collector: each validation
 * resets its fields (ValidatorUtils does this through the accessors below).
 */
public class MetricsCollector {

    private static final Logger LOGGER = LoggerFactory.getLogger(MetricsCollector.class);
    /**
     * The only instance, returned by aspectOf; every caller shares its fields.
     */
    private static final MetricsCollector INSTANCE = new MetricsCollector();
    /**
     * The column read from each record by getStudyIds.
     */
    private static final String STUDY_ID = "STUDYID";
    /**
     * Compared to source names ignoring case when IS_TS_INCLUDED is set; passed as is to the
     * source provider when TS rows are read.
     */
    private static final String TRIAL_SUMMARY = "TS";
    /** The terminology and dictionary columns, matched to a standard by name. */
    private static final List<ValidationMetric> CT_METRICS = ImmutableList.of(ValidationMetric.MEDDRA,
            ValidationMetric.SNOMED, ValidationMetric.UNII, ValidationMetric.NDF_RT, ValidationMetric.SDTM_CT,
            ValidationMetric.ADAM_CT, ValidationMetric.SEND_CT, ValidationMetric.WHODD, ValidationMetric.LOINC);

    /**
     * Static, so it is shared by all callers; withConfig replaces it, and it is read only through
     * its static accessor.
     */
    private static Config config;

    /**
     * The single validation row, keyed by metric name; the TreeMap keeps keys sorted, and a later
     * put for the same name overwrites the earlier value.
     */
    private Map<String, String> validationMetricMap = new TreeMap<>();
    /**
     * Rows are only appended here and are replaced as a whole through the accessors.
     */
    private List<Map<String, String>> issueMetrics = new ArrayList<>();
    private List<Map<String, String>> trialSummaryMetrics = new ArrayList<>();
    /**
     * One row per file whose integrity check failed.
     */
    private List<Map<String, String>> fileModifiedMetrics = new ArrayList<>();
    /**
     * Copied into every issue, trial summary and modified-file row when the row is built.
     */
    private String validationId;
    /**
     * The standard's config path; when its parent folder is named custom, the file's base name is
     * recorded as a custom standard.
     */
    private String standardConfigPath;
    /**
     * Starts false, so nothing is uploaded until it is set true through its accessor; a failure
     * while collecting sets it false again.
     */
    private boolean shouldUpload;

    public static MetricsCollector aspectOf() {
        return INSTANCE;
    }

    /**
     * Replaces the config for every caller, because the field is static.
     */
    public static void withConfig(Config config) {
        MetricsCollector.config = config;
    }

    /**
     * Around the metrics of a validation: adds its counts to the validation row and its rule
     * metrics as issue rows.
     */
    public ValidatorMetrics toValidatorMetricsPointcut(ProceedingJoinPoint joinPoint, ValidatorSource source,
            ValidationResult validationResult, ValidatorOptions validatorOptions, ConfigOptions options,
            ValidatorMetrics.Builder metricsBuilder) {
        ValidatorMetrics metrics;
        try {
            // The wrapped computation runs first, so collection sees the finished metrics; a
            // failure there is rethrown by Exceptions.propagate, with runtime exceptions and
            // errors passed on as they are and checked ones wrapped.
            metrics = (ValidatorMetrics) joinPoint.proceed();
        } catch (Throwable throwable) {
            throw Exceptions.propagate(throwable);
        }
        try {
            // The source list is built again from the source and options, for the SUPP count, the
            // TS flag and the encoding.
            List<SourceOptions> sources = source.getSources(validatorOptions);
            validationMetricMap.put(ValidationMetric.DATASETS.getName(), Long.toString(metrics.getDatasetsTotal()));
            // Counts sources whose upper-cased name starts with SUPP, so "suppae" counts too.
            validationMetricMap.put(ValidationMetric.DATASETS_SUPPQUAL.getName(), Long.toString(sources.stream()
                    .filter(s -> s.getName().toUpperCase().startsWith("SUPP")).count()));
            validationMetricMap.put(ValidationMetric.SUBJECTS.getName(), Integer.toString(metrics.getSubjectCount()));
            validationMetricMap.put(ValidationMetric.RECORDS.getName(), Long.toString(metrics.getRecordCount()));
            validationMetricMap.put(ValidationMetric.RULES.getName(), Integer.toString(metrics.getRuleCount()));
            validationMetricMap.put(ValidationMetric.CHECKS.getName(), Long.toString(metrics.getCheckCount()));
            validationMetricMap.put(ValidationMetric.ISSUES.getName(), Long.toString(metrics.getMessageCount()));
            validationMetricMap.put(ValidationMetric.DURATION.getName(), Long.toString(metrics.getDuration()));
            validationMetricMap.put(ValidationMetric.IS_COMPLETE.getName(), Boolean.toString(validationResult.completedSuccessfully()));
            validationMetricMap.put(ValidationMetric.IS_TS_INCLUDED.getName(), Boolean.toString(sources.stream()
                    .anyMatch(s -> TRIAL_SUMMARY.equalsIgnoreCase(s.getName()))));
            // Recorded only when there is at least one source with a character set.
            getEncodingNameFromSources(sources)
                    .ifPresent(name -> validationMetricMap.put(ValidationMetric.SOURCE_ENCODING.getName(), name));
            // a config kept in the "custom" folder is a custom standard, named after its file
            if (standardConfigPath != null && "custom".equals(new File(standardConfigPath).getParentFile().getName())) {
                // For /configs/custom/Study-A.xml the recorded value is Study-A.
                validationMetricMap.put(ValidationMetric.STANDARD_CUSTOM.getName(), FilenameUtils.getBaseName(standardConfigPath));
            }
            RuleMetrics ruleMetrics = validationResult.getRuleMetrics();
            // One issue row per domain, rule and context: a rule with contexts a and b in domain
            // DM gives two rows, each with the counts for its own triple.
            for (String domain : ruleMetrics.getDomains()) {
                Map<String, Set<String>> ruleContexts = ruleMetrics.getDomainContexts(domain);
                for (Map.Entry<String, Set<String>> rule : ruleContexts.entrySet()) {
                    for (String context : rule.getValue()) {
                        Map<String, String> issue = Maps.newHashMap();
                        issue.put(IssueMetric.VALIDATION_ID.getName(), validationId);
                        issue.put(IssueMetric.RULE_ID.getName(), rule.getKey());
                        issue.put(IssueMetric.DATASET.getName(), domain);
                        issue.put(IssueMetric.CONTEXT.getName(), context);
                        issue.put(IssueMetric.INVOCATIONS.getName(),
                                Integer.toString(ruleMetrics.getRuleInvocationCount(domain, context, rule.getKey())));
                        issue.put(IssueMetric.DATAPOINTS.getName(),
                                Integer.toString(ruleMetrics.getRuleExecutionCount(domain, context, rule.getKey())));
                        issue.put(IssueMetric.FAILURES.getName(),
                                Integer.toString(ruleMetrics.getRuleFailureCount(domain, context, rule.getKey())));
                        issue.put(IssueMetric.EXECUTION_TIME.getName(),
                                Long.toString(ruleMetrics.getRuleElapsedCount(domain, context, rule.getKey())));
                        issueMetrics.add(issue);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure marks the metrics as incomplete so they are not uploaded; the exception
            // is logged and not rethrown, so the validation itself goes on.
            shouldUpload = false;
            LOGGER.error("Failed to collect metrics", ex);
        }
        // The metrics are returned whether or not collection succeeded.
        return metrics;
    }

    /**
     * Around the installation checks: adds their outcome to the validation row and each file that
     * failed its integrity check as a modified file.
     */
    @SuppressWarnings("unchecked")
    public Observable<IQData> iqDataBuildPointcut(ProceedingJoinPoint joinPoint) {
        Observable<IQData> iqData;
        try {
            iqData = (Observable<IQData>) joinPoint.proceed();
        } catch (Throwable throwable) {
            throw Exceptions.propagate(throwable);
        }
        // Recording happens in doOnNext, so it runs only for items that reach a subscriber; every
        // subscription that receives an item records again, adding its failed files again.
        return iqData.doOnNext(data -> {
            // String.valueOf turns a missing OS version into "null" instead of throwing.
            validationMetricMap.put(ValidationMetric.OS.getName(), String.valueOf(data.getOsVersion()));
            validationMetricMap.put(ValidationMetric.IQ_MEDDRA.getName(), data.getConfiguredMedDRA().name());
            validationMetricMap.put(ValidationMetric.IQ_SNOMED.getName(), data.getConfiguredSNOMED().name());
            validationMetricMap.put(ValidationMetric.IQ_ENGINE.getName(), data.getCompatibleEngine().name());
            validationMetricMap.put(ValidationMetric.IQ_COMPATIBLE_CLI.getName(), data.getCompatibleCli().name());
            validationMetricMap.put(ValidationMetric.IQ_EXPERIMENTAL_ENGINE.getName(), data.getExperimentalEngine().name());
            validationMetricMap.put(ValidationMetric.IQ_OS.getName(), data.getSupportedOS().name());
            validationMetricMap.put(ValidationMetric.IQ_WEB_SERVICES.getName(), data.getWebServicesConnected().name());
            validationMetricMap.put(ValidationMetric.IQ_FILE_INTEGRITY.getName(), IQChecks.FILE_INTEGRITY.status(data, null).name());
            // Each integrity pair holds the file name on the left and its status on the right;
            // only FAILED files are added.
            data.getFileIntegrity().stream()
                    .filter(file -> file.getRight() == IQStatus.FAILED)
                    .forEach(file -> fileModifiedMetrics.add(ImmutableMap.of(
                            FileModifiedMetric.VALIDATION_ID.getName(), validationId,
                            FileModifiedMetric.FILE.getName(), file.getLeft())));
        });
    }

    /**
     * Uploads what was collected for the last validation, unless collecting it failed.
     */
    public void uploadMetrics(ValidatorSource source) {
        // Skipped when collection failed or when shouldUpload was never set true.
        if (!shouldUpload) {
            LOGGER.warn("Metrics of validation {} are incomplete and are not uploaded", validationId);
            return;
        }
        // Four groups in a fixed order: the validation row as a one-element list, then issues,
        // trial summary rows and modified files.
        List<MetricsObject> metricsObjects = ImmutableList.of(
                new MetricsObject(validationId, MetricsObject.Type.Validation, ImmutableList.of(validationMetricMap)),
                new MetricsObject(validationId, MetricsObject.Type.Issue, issueMetrics),
                new MetricsObject(validationId, MetricsObject.Type.TrialSummary, trialSummaryMetrics),
                new MetricsObject(validationId, MetricsObject.Type.FileModified, fileModifiedMetrics));
        // Blocks until the uploader answers; a false answer is only logged, and nothing is
        // retried.
        if (!new MetricsUploader().upload(metricsObjects).toBlocking().value()) {
            LOGGER.warn("Failed to upload the metrics of validation {}", validationId);
        }
    }

    /**
     * The version of each terminology or dictionary used, under its column, e.g. "meddra" = "26.0".
     * Put into the given map as well, when there is one.
     */
    public static Map<String, String> getCTSummary(ValidatorOptions options, Map<String, String> metrics) {
        // A LinkedHashMap keeps the columns in the order of the options' standards.
        Map<String, String> summary = Maps.newLinkedHashMap();
        for (StandardDef standard : options.getStandards()) {
            // Names are compared after normalize, so "MedDRA" becomes "MEDDRA" and matches MEDDRA,
            // and "SDTM-CT" becomes "SDTMCT" and matches SDTM_CT.
            String name = normalize(standard.getStandard());
            CT_METRICS.stream()
                    .filter(metric -> normalize(metric.name()).equals(name) && standard.getVersion() != null)
                    .forEach(metric -> summary.put(metric.getName(), standard.getVersion()));
        }
        if (metrics != null) {
            // Matching keys already in the given map are overwritten.
            metrics.putAll(summary);
        }
        return summary;
    }

    private static String normalize(String name) {
        // Drops every character that is not an ASCII letter or digit, then upper-cases the rest;
        // null gives an empty name, which matches no CT metric.
        return name == null ? "" : name.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
    }

    /**
     * The character set the sources are read with (the first source's).
     */
    public static Optional<String> getEncodingNameFromSources(List<SourceOptions> sources) {
        // An empty source list, or a first source without a character set, gives an empty
        // Optional.
        return sources.stream().findFirst().map(SourceOptions::getCharset).map(Charset::name);
    }

    /**
     * Orders metric names as the metrics are declared; other names come after them.
     */
    private Comparator<String> getMetricComparator(Metric[] metrics) {
        List<String> names = Arrays.stream(metrics).map(Metric::getName).collect(Collectors.toList());
        // Declared names sort by their declared position; others share the rank names.size() and
        // fall after them in natural order, so with declared [A, B] the names Z, B, C, A sort as
        // A, B, C, Z.
        return Comparator.<String>comparingInt(name -> names.contains(name) ? names.indexOf(name) : names.size())
                .thenComparing(Comparator.naturalOrder());
    }

    /**
     * One row per record of the trial summary dataset (TS), when there is one.
     */
    private List<Map<String, String>> gatherTSMetrics(SourceProvider sourceProvider) throws InvalidDataException {
        List<Map<String, String>> rows = new ArrayList<>();
        // An empty list when the provider has no TS source.
        if (!sourceProvider.containsSource(TRIAL_SUMMARY)) {
            return rows;
        }
        try (DataSource source = sourceProvider.getSource(TRIAL_SUMMARY)) {
            // Records arrive in batches; reading stops at the first empty batch.
            for (List<DataRecord> records = source.getRecords(); !records.isEmpty(); records = source.getRecords()) {
                for (DataRecord record : records) {
                    Map<String, String> row = Maps.newHashMap();
                    row.put(TrialSummaryMetric.VALIDATION_ID.getName(), validationId);
                    for (TrialSummaryMetric metric : TrialSummaryMetric.values()) {
                        // Each metric's enum constant name is the column looked up, and its value
                        // is stored under the metric's getName; missing columns are left out of
                        // the row.
                        DataEntry entry = record.getValue(metric.name());
                        if (metric != TrialSummaryMetric.VALIDATION_ID && entry != null) {
                            row.put(metric.getName(), entry.toString());
                        }
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /**
     * The study identifiers (STUDYID) of the first records of each dataset that can be read.
     */
    private Set<String> getStudyIds(ValidatorSource source, SourceProvider sourceProvider) {
        // A TreeSet drops duplicates and keeps the ids sorted.
        Set<String> studyIds = new TreeSet<>();
        for (String name : sourceProvider.getSourceNames()) {
            try (DataSource dataSource = sourceProvider.getSource(name)) {
                // Only the batch from a single getRecords call is read for each dataset.
                for (DataRecord record : dataSource.getRecords()) {
                    DataEntry entry = record.getValue(STUDY_ID);
                    if (entry != null && entry.hasValue()) {
                        studyIds.add(entry.toString());
                    }
                }
            } catch (InvalidDataException ex) {
                // A dataset that cannot be read is skipped with a debug message, and the remaining
                // ones are still read.
                LOGGER.debug("No study identifiers from {}: {}", name, ex.getMessage());
            }
        }
        return studyIds;
    }

    private String joinStudyIds(Set<String> studyIds) {
        // Joined with bare commas in sorted order, for example "S1,S2".
        return String.join(",", studyIds);
    }

    //@formatter:off
    public static void ajc$inlineAccessFieldSet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$validationMetricMap(MetricsCollector collector, Map<String, String> value) {
        // The static accessors from here down let code outside the class replace the private
        // fields of the collector passed in and call its private helpers; replacing a list does
        // not change a list that was handed out before.
        collector.validationMetricMap = value;
    }

    public static Map<String, String> ajc$inlineAccessFieldGet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$validationMetricMap(MetricsCollector collector) {
        return collector.validationMetricMap;
    }

    public static void ajc$inlineAccessFieldSet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$issueMetrics(MetricsCollector collector, List<Map<String, String>> value) {
        collector.issueMetrics = value;
    }

    public static void ajc$inlineAccessFieldSet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$trialSummaryMetrics(MetricsCollector collector, List<Map<String, String>> value) {
        collector.trialSummaryMetrics = value;
    }

    public static List<Map<String, String>> ajc$inlineAccessFieldGet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$trialSummaryMetrics(MetricsCollector collector) {
        return collector.trialSummaryMetrics;
    }

    public static void ajc$inlineAccessFieldSet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$fileModifiedMetrics(MetricsCollector collector, List<Map<String, String>> value) {
        collector.fileModifiedMetrics = value;
    }

    public static void ajc$inlineAccessFieldSet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$validationId(MetricsCollector collector, String value) {
        collector.validationId = value;
    }

    public static String ajc$inlineAccessFieldGet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$validationId(MetricsCollector collector) {
        return collector.validationId;
    }

    public static void ajc$inlineAccessFieldSet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$standardConfigPath(MetricsCollector collector, String value) {
        collector.standardConfigPath = value;
    }

    public static void ajc$inlineAccessFieldSet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$shouldUpload(MetricsCollector collector, boolean value) {
        // Setting this true allows uploadMetrics to send the next upload.
        collector.shouldUpload = value;
    }

    public static Config ajc$inlineAccessFieldGet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$config() {
        return config;
    }

    public static Logger ajc$inlineAccessFieldGet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$LOGGER() {
        return LOGGER;
    }

    public static Comparator<String> ajc$inlineAccessMethod$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$getMetricComparator(MetricsCollector collector, Metric[] metrics) {
        return collector.getMetricComparator(metrics);
    }

    public static List<Map<String, String>> ajc$inlineAccessMethod$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$gatherTSMetrics(MetricsCollector collector, SourceProvider sourceProvider) throws InvalidDataException {
        // Throws InvalidDataException when the TS source cannot be read.
        return collector.gatherTSMetrics(sourceProvider);
    }

    public static Set<String> ajc$inlineAccessMethod$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$getStudyIds(MetricsCollector collector, ValidatorSource source, SourceProvider sourceProvider) {
        return collector.getStudyIds(source, sourceProvider);
    }

    public static String ajc$inlineAccessMethod$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$joinStudyIds(MetricsCollector collector, Set<String> studyIds) {
        return collector.joinStudyIds(studyIds);
    }
    //@formatter:on
}
