/*
 * Runs data or define validation through the external validator API and turns the results into
 * ValidatorMetrics, sending each public entry point through AspectJ advice. validate first calls
 * ValidatorAdvice, then hands a closure to the segment advice, whose proceed path resets and fills
 * the shared MetricsCollector before dispatching to validateData or validateDefine;
 * toValidatorMetrics is also wrapped by the collector's advice. Both validation paths return
 * deferred Observables, so the validator runs only on subscription. Diagnostics become tables
 * asynchronously through a Listener on a shared thread pool, and listener.complete() is called
 * after execute() so every table is finished before the metrics are counted from the RuleMetrics
 * domain, rule and context maps.
 */
package net.belvelor.api.validator;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.google.common.collect.Tables;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import net.belvelor.api.iq.advices.DefineAdvice;
import net.belvelor.api.iq.advices.IQReportAdvice;
import net.belvelor.api.iq.advices.ValidatorAdvice;
import net.belvelor.api.model.FileSource;
import net.belvelor.api.model.StandardDef;
import net.belvelor.api.monitor.metrics.MetricsCollector;
import net.belvelor.api.monitor.metrics.ValidationMetric;
import net.belvelor.api.monitor.segment.DefineValidationSegment;
import net.belvelor.api.monitor.segment.ValidatorSegment;
import net.belvelor.api.validator.report.ReportUtils;
import net.belvelor.core.callback.EngineCallback;
import net.belvelor.utils.IPUtils;
import net.sollatro.validator.api.DataValidator;
import net.sollatro.validator.api.DefineValidator;
import net.sollatro.validator.api.Validation;
import net.sollatro.validator.api.Validators;
import net.sollatro.validator.api.events.DiagnosticListener;
import net.sollatro.validator.api.events.RuleListener;
import net.sollatro.validator.api.events.ValidationEvent;
import net.sollatro.validator.api.model.ConfigOptions;
import net.sollatro.validator.api.model.Diagnostic;
import net.sollatro.validator.api.model.RuleMetrics;
import net.sollatro.validator.api.model.RuleTemplate;
import net.sollatro.validator.api.model.SourceDetails;
import net.sollatro.validator.api.model.SourceOptions;
import net.sollatro.validator.api.model.ValidationOptions;
import net.sollatro.validator.api.model.ValidationResult;
import net.sollatro.validator.data.DataEntryFactory;
import net.sollatro.validator.data.DatasetXmlDataSource;
import net.sollatro.validator.data.SourceProvider;

import org.apache.commons.io.FilenameUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.exceptions.Exceptions;

@SuppressWarnings("WeakerAccess")
public final class ValidatorUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(ValidatorUtils.class);
    /**
     * Passed as the first constructor argument of every ValidatorEventSender, which uses it to
     * pace progress updates sent to the callback.
     */
    private static final long UPDATE_FREQUENCY = 200L;
    /**
     * One pool of 100 threads, shared by every Listener in every validation, that runs the
     * diagnostic table builds so the validator's diagnostic callbacks return without waiting for
     * them.
     */
    private static final Executor DIAGNOSTIC_EXECUTOR = Executors.newFixedThreadPool(100);
    /**
     * These three static parts describe the method executions of validate, validateDefine and
     * toValidatorMetrics; each call wraps one of them in a fresh join point that carries that
     * call's arguments.
     */
    private static JoinPoint.StaticPart validateStaticPart;
    private static JoinPoint.StaticPart validateDefineStaticPart;
    private static JoinPoint.StaticPart toValidatorMetricsStaticPart;

    static {
        // The static parts must exist before the first call builds a join point from them, so they
        // are created when the class initialises.
        initJoinPoints();
    }

    /**
     * Every member is static, so the class is never instantiated.
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    private ValidatorUtils() {
    }

    //@formatter:off
    public static Observable<ValidatorMetrics> validate(
            ValidatorSource source,
            ValidatorOptions options,
            EngineCallback callback) {
        // Builds this call's join point from the static part with no this or target, because
        // validate is static.
        JoinPoint joinPoint = Factory.makeJP(validateStaticPart, null, null, new Object[]{source, options, callback});
        // ValidatorAdvice runs with the same arguments before any around advice, and its result is
        // not used.
        ValidatorAdvice.aspectOf().iqValidator(source, options, callback);
        ValidatorSegment segment = ValidatorSegment.aspectOf();
        // the segment advice proceeds into the metrics advice and then into the actual validation
        AroundClosure closure = new ValidatorUtils$AjcClosure3(new Object[]{source, options, callback, joinPoint});
        // Linking lets proceed() on the join point run AjcClosure3, which leads to
        // validate_aroundBody2; unlink in the finally block detaches the closure again whether
        // postSegment returns or throws.
        ProceedingJoinPoint proceedingJoinPoint = closure.linkStackClosureAndJoinPoint(65536);
        try {
            return segment.postSegment(proceedingJoinPoint, source, options, callback);
        } finally {
            closure.unlink();
        }
    }
    //@formatter:on

    private static Observable<ValidatorMetrics> validate_aroundBody0(ValidatorSource source, ValidatorOptions options, EngineCallback callback, JoinPoint joinPoint) {
        // Define sources take the separate validateDefine path with its own advice chain;
        // everything else is validated as data.
        if (source.isDefine()) {
            return validateDefine(source, options, callback);
        }
        return validateData(source, options, callback);
    }

    /**
     * Around advice body from MetricsCollector: it records validation metrics in the collector and
     * then proceeds to validate_aroundBody0 with the advice's own copies of source, options and
     * callback. A failure while gathering metrics never stops the validation; it only turns off
     * uploading.
     */
    private static Observable<ValidatorMetrics> validate_aroundBody1$advice(ValidatorSource source, ValidatorOptions options,
            EngineCallback callback, JoinPoint thisJoinPoint, MetricsCollector collector,
            ProceedingJoinPoint joinPoint, ValidatorSource adviceSource, ValidatorOptions adviceOptions, EngineCallback adviceCallback) {
        // Each validation first resets the collector's per-run state: a new metric map ordered by
        // the collector's comparator, empty issue, trial summary and file-modified lists, a fresh
        // random validation id and no standard config path. shouldUpload starts as true and only
        // the catch below clears it.
        MetricsCollector.ajc$inlineAccessFieldSet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$validationMetricMap(collector,
                new TreeMap<>(MetricsCollector.ajc$inlineAccessMethod$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$getMetricComparator(collector,
                        ValidationMetric.values())));
        MetricsCollector.ajc$inlineAccessFieldSet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$issueMetrics(collector,
                new ArrayList<>());
        MetricsCollector.ajc$inlineAccessFieldSet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$trialSummaryMetrics(collector,
                new ArrayList<>());
        MetricsCollector.ajc$inlineAccessFieldSet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$fileModifiedMetrics(collector,
                new ArrayList<>());
        MetricsCollector.ajc$inlineAccessFieldSet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$validationId(collector,
                UUID.randomUUID().toString());
        MetricsCollector.ajc$inlineAccessFieldSet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$standardConfigPath(collector,
                null);
        MetricsCollector.ajc$inlineAccessFieldSet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$shouldUpload(collector,
                true);
        try {
            MetricsCollector.getCTSummary(adviceOptions,
                    MetricsCollector.ajc$inlineAccessFieldGet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$validationMetricMap(collector));
            StandardDef standardDef = adviceOptions.getStandard();
            MetricsCollector.ajc$inlineAccessFieldSet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$standardConfigPath(collector,
                    standardDef.getPath().getAbsolutePath());
            // A separate SourceProvider, built with default validation options, reads the same
            // sources only to gather trial summary metrics and study ids; it is not the one used
            // to validate.
            SourceProvider sourceProvider = new SourceProvider(new DataEntryFactory(ValidationOptions.builder().build()));
            sourceProvider.add(adviceSource.getSources(adviceOptions));
            MetricsCollector.ajc$inlineAccessFieldGet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$trialSummaryMetrics(collector)
                    .addAll(MetricsCollector.ajc$inlineAccessMethod$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$gatherTSMetrics(collector,
                            sourceProvider));
            Set studyIds = MetricsCollector.ajc$inlineAccessMethod$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$getStudyIds(collector,
                    adviceSource, sourceProvider);
            MetricsCollector.ajc$inlineAccessFieldGet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$validationMetricMap(collector)
                    .put(ValidationMetric.STUDY_ID.getName(),
                            MetricsCollector.ajc$inlineAccessMethod$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$joinStudyIds(collector,
                                    studyIds));
            // More than one distinct study id marks the run as integrated, e.g. ids {A, B} give
            // "true" and a single id gives "false".
            MetricsCollector.ajc$inlineAccessFieldGet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$validationMetricMap(collector)
                    .put(ValidationMetric.IS_INTEGRATED.getName(), Boolean.toString(studyIds.size() > 1));
            MetricsCollector.ajc$inlineAccessFieldGet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$validationMetricMap(collector)
                    .put(ValidationMetric.ID.getName(),
                            MetricsCollector.ajc$inlineAccessFieldGet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$validationId(collector));
            MetricsCollector.ajc$inlineAccessFieldGet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$validationMetricMap(collector)
                    .put(ValidationMetric.USER_ID.getName(), adviceOptions.getUserId());
            MetricsCollector.ajc$inlineAccessFieldGet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$validationMetricMap(collector)
                    .put(ValidationMetric.ANONYMOUS_ID.getName(), adviceOptions.getAnonymousId());
            MetricsCollector.ajc$inlineAccessFieldGet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$validationMetricMap(collector)
                    .put(ValidationMetric.APPLICATION_VERSION.getName(), adviceOptions.getApplicationVersion());
            MetricsCollector.ajc$inlineAccessFieldGet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$validationMetricMap(collector)
                    .put(ValidationMetric.IP_ADDRESS.getName(),
                            new IPUtils(MetricsCollector.ajc$inlineAccessFieldGet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$config())
                                    .getIp());
            MetricsCollector.ajc$inlineAccessFieldGet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$validationMetricMap(collector)
                    .put(ValidationMetric.ENGINE.getName(), adviceOptions.getVersion());
            String filter = adviceOptions.getStandard().getFilter();
            // A filter of "ALL" is recorded as the agency "Custom"; any other filter value is
            // recorded unchanged.
            MetricsCollector.ajc$inlineAccessFieldGet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$validationMetricMap(collector)
                    .put(ValidationMetric.AGENCY.getName(), "ALL".equals(filter) ? "Custom" : filter);
            MetricsCollector.ajc$inlineAccessFieldGet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$validationMetricMap(collector)
                    .put(ValidationMetric.SOURCE_FORMAT.getName(), adviceSource.getSourceType());
            if (adviceSource.isDefine()) {
                MetricsCollector.ajc$inlineAccessFieldGet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$validationMetricMap(collector)
                        .put(ValidationMetric.STANDARD.getName(),
                                DefineValidationSegment.getDefineStandardName(adviceOptions.getDefineStandard()));
            } else {
                // A standard whose version is "unknown" is named after its file's base name, e.g.
                // a path ending in rules.xml gives "rules"; otherwise the name is the standard and
                // version joined by a space, e.g. standard "S" and version "1.0" give "S 1.0".
                MetricsCollector.ajc$inlineAccessFieldGet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$validationMetricMap(collector)
                        .put(ValidationMetric.STANDARD.getName(),
                                "unknown".equals(standardDef.getVersion())
                                        ? FilenameUtils.getBaseName(standardDef.getPath().getName())
                                        : standardDef.getStandard() + " " + standardDef.getVersion());
            }
            // "true" only when the options carry a define file alongside the data.
            MetricsCollector.ajc$inlineAccessFieldGet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$validationMetricMap(collector)
                    .put(ValidationMetric.IS_DEFINE_INCLUDED.getName(), Boolean.toString(adviceOptions.getDefine() != null));
            MetricsCollector.ajc$inlineAccessFieldGet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$validationMetricMap(collector)
                    .put(ValidationMetric.VALIDATION_DATE.getName(), LocalDate.now().toString());
            MetricsCollector.ajc$inlineAccessFieldGet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$validationMetricMap(collector)
                    .put(ValidationMetric.JAVA.getName(), System.getProperty("java.version"));
        } catch (Exception ex) {
            // Any exception while gathering leaves the map partly filled, so upload is turned off
            // for this run instead of sending incomplete metrics; the error is logged and the
            // validation below still runs.
            MetricsCollector.ajc$inlineAccessFieldSet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$shouldUpload(collector,
                    false);
            MetricsCollector.ajc$inlineAccessFieldGet$net_belvelor_api_monitor_metrics_MetricsCollector$net_belvelor_api_monitor_metrics_MetricsCollector$LOGGER()
                    .error("Failed to collect metrics", ex);
        }
        try {
            // RxJava's Exceptions.propagate rethrows unchecked exceptions and errors as they are
            // and wraps checked ones in a RuntimeException, since this method declares no checked
            // exceptions.
            return validate_aroundBody0(adviceSource, adviceOptions, adviceCallback, joinPoint);
        } catch (Throwable throwable) {
            throw Exceptions.propagate(throwable);
        }
    }

    /**
     * Entry point used by AjcClosure3: it supplies the collector returned by
     * MetricsCollector.aspectOf() and passes the join point twice, once as the advice's own join
     * point and once as the proceeding join point.
     */
    static final Observable<ValidatorMetrics> validate_aroundBody2(ValidatorSource source, ValidatorOptions options, EngineCallback callback, JoinPoint joinPoint) {
        return validate_aroundBody1$advice(source, options, callback, joinPoint, MetricsCollector.aspectOf(),
                (ProceedingJoinPoint) joinPoint, source, options, callback);
    }

    private static Observable<ValidatorMetrics> validateData(ValidatorSource source, ValidatorOptions options, EngineCallback callback) {
        // Nothing below runs until subscription, and each subscription runs a new validation with
        // a new validator, sender and listener.
        return Observable.defer(() -> {
            // The caller's context class loader is saved so the finally block can restore it on
            // success, validator error or exception.
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            try {
                DataValidator dataValidator = Validators.dataValidator(options.getVersion(), options.getModulesPath());
                // While this validation runs, the thread's context class loader is the validator's
                // own loader.
                Thread.currentThread().setContextClassLoader(dataValidator.getClass().getClassLoader());
                ValidatorEventSender sender = new ValidatorEventSender(UPDATE_FREQUENCY, options.getThreadCount(), callback);
                ConfigOptions configOptions = options.getConfigOptions(callback);
                // Thread count, enhanced SAS and rule metrics generation are always passed; the
                // three properties below are added only when their option applies, so
                // AutoDisplayDomainKeys, when present, is always "true".
                ValidationOptions.Builder validationOptionsBuilder = ValidationOptions.builder()
                        .withProperty("Engine.ThreadCount", String.valueOf(options.getThreadCount()))
                        .withProperty("Engine.UseEnhancedSas", Boolean.toString(options.useEnhancedSas()))
                        .withProperty("Engine.GenerateRuleMetrics", Boolean.toString(options.generateRuleMetrics()));
                if (options.autoDisplayDomainKeys()) {
                    validationOptionsBuilder = validationOptionsBuilder.withProperty("Parser.AutoDisplayDomainKeys", Boolean.toString(options.autoDisplayDomainKeys()));
                }
                if (options.useAmqFilter()) {
                    validationOptionsBuilder = validationOptionsBuilder.withProperty("UseAMQFilter", "true");
                }
                if (options.getDefine() != null) {
                    validationOptionsBuilder = validationOptionsBuilder.withProperty(DatasetXmlDataSource.DEFINE_PROPERTY, options.getDefine().getAbsolutePath());
                }
                ValidationOptions validationOptions = validationOptionsBuilder.build();
                // One context per validation collects the diagnostic tables and rule templates;
                // the listener built on it receives both diagnostics and rule creation events.
                DiagnosticContext context = new DiagnosticContext(options, callback);
                Listener listener = new Listener(context);
                List<SourceOptions> sources = source.getSources(options);
                Validation validation = dataValidator.prepare(sources, configOptions, validationOptions)
                        .withValidationEventListener(validationEventListener(callback, sender))
                        .withDiagnosticListener(listener)
                        .withRuleCreationListener(listener);
                long startTime = System.currentTimeMillis();
                ValidationResult validationResult;
                try (ClassLoaderScope ignore = ClassLoaderScope.newInstance()) {
                    // execute() returns once the validator is done, but table builds it queued
                    // through the listener may still be running on the pool.
                    validationResult = validation.execute();
                }
                // Waits for every diagnostic table to finish building before the metrics copy them.
                listener.complete();
                // The duration is taken after the table builds have been drained, so it includes
                // the time spent waiting for them.
                long duration = System.currentTimeMillis() - startTime;
                // The sender is stopped before the result is checked, so it is also stopped when
                // the validator reports a cause.
                sender.stop();
                Throwable cause = validationResult.getCause();
                // A cause on the result is a validator failure: it is logged and emitted as the
                // Observable's error instead of metrics.
                if (cause != null) {
                    LOGGER.error("Validator exception occurred", cause);
                    return Observable.error(cause);
                }
                // The builder starts with the raw result, duration, context and callback;
                // toValidatorMetrics fills in the counts.
                ValidatorMetrics.Builder builder = ValidatorMetrics.builder()
                        .setValidationResult(validationResult)
                        .setDuration(duration)
                        .setContext(context)
                        .setCallback(context.getCallback());
                return Observable.just(toValidatorMetrics(source, validationResult, options, configOptions, builder));
            } catch (Exception e) {
                // Exceptions thrown while preparing or running the validation are emitted as
                // errors rather than thrown to the subscriber.
                return Observable.error(e);
            } finally {
                Thread.currentThread().setContextClassLoader(loader);
            }
        });
    }

    private static Consumer<ValidationEvent> validationEventListener(EngineCallback callback, ValidatorEventSender sender) {
        // Start sets the progress length from the event's maximum and starts the sender;
        // InProgress and Stop events are queued on the sender, which forwards them to the
        // callback. Start events themselves are never queued.
        return validationEvent -> {
            switch (validationEvent.getState()) {
                case Start:
                    callback.setLength(validationEvent.getMaximum());
                    sender.schedule();
                    break;
                case InProgress:
                case Stop:
                    // set the length here if the start event has not set it yet
                    if (callback.getLength() <= 0) {
                        callback.setLength(validationEvent.getMaximum());
                    }
                    sender.addEvent(validationEvent);
                    break;
            }
        };
    }

    //@formatter:off
    private static Observable<ValidatorMetrics> validateDefine(ValidatorSource source, ValidatorOptions options, EngineCallback callback) {
        // Same pattern as validate: DefineAdvice runs first, then DefineValidationSegment's around
        // advice gets a join point linked to AjcClosure5, whose proceed runs
        // validateDefine_aroundBody4.
        JoinPoint joinPoint = Factory.makeJP(validateDefineStaticPart, null, null, new Object[]{source, options, callback});
        DefineAdvice.aspectOf().iqDefine();
        DefineValidationSegment segment = DefineValidationSegment.aspectOf();
        return segment.sendDefineValidator(new ValidatorUtils$AjcClosure5(new Object[]{source, options, callback, joinPoint})
                .linkClosureAndJoinPoint(65536), source, options, callback);
    }
    //@formatter:on

    static final Observable<ValidatorMetrics> validateDefine_aroundBody4(ValidatorSource source, ValidatorOptions options, EngineCallback callback, JoinPoint joinPoint) {
        // Deferred like validateData, but the define validator gets no progress listener and the
        // thread's context class loader is not switched.
        return Observable.defer(() -> {
            long startTime = System.currentTimeMillis();
            DefineValidator defineValidator = Validators.defineValidator(options.getVersion(), options.getModulesPath());
            FileSource define = options.getDefine();
            DiagnosticContext context = new DiagnosticContext(options, callback);
            Listener listener = new Listener(context);
            ConfigOptions configOptions = options.getConfigOptions(callback);
            // The define file is the only source; its name and absolute path identify it, and
            // Resources.UnpackDirectory is set to "$ConfigRoot".
            Validation validation = defineValidator.prepare(
                    SourceOptions.builder()
                            .withName(define.getName())
                            .withSource(define.getAbsolutePath())
                            .build(),
                    configOptions,
                    ValidationOptions.builder()
                            .withProperty("Resources.UnpackDirectory", "$ConfigRoot")
                            .build())
                    .withRuleCreationListener(listener)
                    .withDiagnosticListener(listener);
            ValidationResult validationResult = validation.execute();
            // Queued table builds are drained before the success check, so they are finished
            // whether or not the validation succeeded.
            listener.complete();
            // An unsuccessful define validation is reported as a generic error; the specific cause
            // is not read from the result here.
            if (!validationResult.completedSuccessfully()) {
                return Observable.error(new RuntimeException("Define validation failed. Please check log file for more info"));
            }
            ValidatorMetrics.Builder metricsBuilder = ValidatorMetrics.builder()
                    .setValidationResult(validationResult)
                    .setContext(context)
                    .setCallback(callback)
                    .setDuration(System.currentTimeMillis() - startTime)
                    .setDefine(true);
            return Observable.just(toValidatorMetrics(source, validationResult, options, configOptions, metricsBuilder));
        });
    }

    //@formatter:off
    public static ValidatorMetrics toValidatorMetrics(
            ValidatorSource source,
            ValidationResult validationResult,
            ValidatorOptions validatorOptions,
            ConfigOptions options,
            ValidatorMetrics.Builder metricsBuilder) {
        // Builds the join point for this call; the collector's around advice receives it linked to
        // AjcClosure7, whose proceed runs toValidatorMetrics_aroundBody6 with the same five
        // arguments.
        JoinPoint joinPoint = Factory.makeJP(toValidatorMetricsStaticPart, null, null,
                new Object[]{source, validationResult, validatorOptions, options, metricsBuilder});
        MetricsCollector collector = MetricsCollector.aspectOf();
        return collector.toValidatorMetricsPointcut(new ValidatorUtils$AjcClosure7(
                new Object[]{source, validationResult, validatorOptions, options, metricsBuilder, joinPoint})
                .linkClosureAndJoinPoint(65536), source, validationResult, validatorOptions, options, metricsBuilder);
    }
    //@formatter:on

    static final ValidatorMetrics toValidatorMetrics_aroundBody6(ValidatorSource source, ValidationResult validationResult, ValidatorOptions validatorOptions, ConfigOptions options, ValidatorMetrics.Builder metricsBuilder, JoinPoint joinPoint) {
        // Computes every count from the result: records per source, subjects from the DM or ADSL
        // record count, messages, checks, executed rules and datasets, and adds the config
        // properties.
        RuleMetrics metrics = validationResult.getRuleMetrics();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            // While the metrics are read, the thread's context class loader is the RuleMetrics
            // class's loader; the caller's loader is restored in finally.
            Thread.currentThread().setContextClassLoader(metrics.getClass().getClassLoader());
            long recordCount = 0;
            for (SourceDetails sourceDetails : validationResult.getSources()) {
                // Sources without a Records property add nothing; e.g. sources with 120 and 300
                // records and one without give a record count of 420.
                if (sourceDetails.hasProperty(SourceDetails.Property.Records)) {
                    int detailsRecordCount = sourceDetails.getInteger(SourceDetails.Property.Records);
                    recordCount += detailsRecordCount;
                    String datasetName = sourceDetails.getString(SourceDetails.Property.Name);
                    // The subject count is the largest record count among the DM and ADSL
                    // datasets, with names matched ignoring case, and never lower than the
                    // builder's earlier value; e.g. DM with 120 and ADSL with 118 give 120.
                    if (("dm".equalsIgnoreCase(datasetName)) || ("adsl".equalsIgnoreCase(datasetName))) {
                        int previousCount = metricsBuilder.getSubjectCount();
                        int updatedCount = Math.max(previousCount, detailsRecordCount);
                        metricsBuilder.setSubjectCount(updatedCount);
                    }
                }
            }
            // Only data validation reads IgnoreContext rules from the config; define validation
            // counts every rule's messages per context.
            Set<String> rulesIgnoringContext = source.isDefine() ? Collections.emptySet() : getRulesIgnoringContext(options);
            long messageCount = getMessageCount(metrics, rulesIgnoringContext);
            long checkCount = getCheckCount(metrics);
            Set<String> rules = getExecutedRules(metrics);
            // Copies every config property name and value into an immutable map; the combiner is
            // used only if the stream is split.
            return metricsBuilder
                    .setPropertiesMap(options.getProperties().stream().collect(Collector.<String, ImmutableMap.Builder<String, String>, ImmutableMap<String, String>>of(ImmutableMap.Builder::new,
                            (b, p) -> b.put(p, options.getProperty(p)),
                            (b1, b2) -> b1.putAll(b2.build()),
                            ImmutableMap.Builder::build)))
                    .setMessageCount(messageCount)
                    .setCheckCount(checkCount)
                    .setRecordCount(recordCount)
                    .setRuleCount(rules.size())
                    .setDatasetsTotal(metrics.getDomains().size() - 1).build();

        } finally {
            Thread.currentThread().setContextClassLoader(loader);
        }
    }

    /**
     * A message is one context, within one domain, in which a rule failed at least once. A rule in
     * the ignore-context set counts once per domain where it failed anywhere; e.g. a rule failing
     * in 3 contexts of one domain adds 3, or 1 if it ignores context.
     */
    private static long getMessageCount(RuleMetrics metrics, Set<String> rulesIgnoringContext) {
        long messageCount = 0;
        for (String domain : metrics.getDomains()) {
            Map<String, Set<String>> ruleContextLookup = metrics.getDomainContexts(domain);
            for (String rule : ruleContextLookup.keySet()) {
                Set<String> contexts = ruleContextLookup.get(rule);
                long contextMessageCount = contexts.stream()
                        .filter(context -> metrics.getRuleFailureCount(domain, context, rule) > 0)
                        .count();
                if (contextMessageCount > 0) {
                    messageCount += rulesIgnoringContext.contains(rule) ? 1 : contextMessageCount;
                }
            }
        }
        return messageCount;
    }

    /**
     * Counts every rule and context pair in every domain, whether or not the rule ran or failed;
     * e.g. a domain where rule A has 2 contexts and rule B has 1 adds 3.
     */
    private static long getCheckCount(RuleMetrics metrics) {
        long checkCount = 0;
        for (String domain : metrics.getDomains()) {
            Map<String, Set<String>> ruleContextLookup = metrics.getDomainContexts(domain);
            for (String rule : ruleContextLookup.keySet()) {
                Set<String> contexts = ruleContextLookup.get(rule);
                checkCount += contexts.size();
            }
        }
        return checkCount;
    }

    /**
     * Collects distinct rule ids that executed at least once in any domain and context, so a rule
     * run in two domains is counted once in the rule count.
     */
    private static Set<String> getExecutedRules(RuleMetrics metrics) {
        Set<String> rules = new HashSet<>();
        for (String domain : metrics.getDomains()) {
            Map<String, Set<String>> ruleContextLookup = metrics.getDomainContexts(domain);
            for (String rule : ruleContextLookup.keySet()) {
                Set<String> contexts = ruleContextLookup.get(rule);
                for (String context : contexts) {
                    if (metrics.getRuleExecutionCount(domain, context, rule) > 0) {
                        rules.add(rule);
                    }
                }
            }
        }
        return rules;
    }

    private static Set<String> getRulesIgnoringContext(ConfigOptions options) {
        // Only the first config path is read, and it is read before the try, so an empty configs
        // list throws from this method instead of being logged.
        String configPath = options.getConfigs().get(0);
        File config = new File(configPath);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            // While parsing, the thread's context class loader is this class's loader rather than
            // whichever loader the caller had set.
            Thread.currentThread().setContextClassLoader(ValidatorUtils.class.getClassLoader());
            SAXReader reader = new SAXReader();
            // External general and parameter entities and external DTD loading are turned off
            // before the config file is read.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document document = reader.read(config);
            // Keeps the ID attribute value of every element whose oce:IgnoreContext attribute is
            // "Yes"; elements without an ID are dropped and duplicate IDs collapse in the set.
            return document.selectNodes("//*[@oce:IgnoreContext='Yes']")
                    .stream()
                    .map(node -> {
                        Attribute id = ((Element) node).attribute("ID");
                        return id != null ? id.getValue() : null;
                    })
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet());
        } catch (Exception e) {
            // A config that cannot be read or parsed is logged and gives an empty set, so every
            // rule's messages are then counted per context.
            LOGGER.error(String.format("Failed to parse xml config: %s", configPath), e);
        } finally {
            Thread.currentThread().setContextClassLoader(loader);
        }
        return Collections.emptySet();
    }

    //@formatter:off
    public static void generateReport(ValidatorMetrics metrics, String agency) {
        // Report writing is done entirely by IQReportAdvice with the given metrics and agency.
        IQReportAdvice.aspectOf().writeIq(metrics, agency);
    }
    //@formatter:on

    //@formatter:off
    public static void uploadMetrics(ValidatorSource source) {
        // Upload is done entirely by the MetricsCollector aspect, which holds the per-run state
        // filled when validate ran.
        MetricsCollector.aspectOf().uploadMetrics(source);
    }
    //@formatter:on

    private static void initJoinPoints() {
        // Each static part names the method, its declaring class, its parameter types and names
        // and its return type, so advice reading the join point sees the three methods'
        // signatures.
        Factory factory = new Factory("ValidatorUtils.java", ValidatorUtils.class);
        validateStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("9", "validate", "net.belvelor.api.validator.ValidatorUtils",
                        "net.belvelor.api.validator.ValidatorSource:net.belvelor.api.validator.ValidatorOptions:net.belvelor.core.callback.EngineCallback",
                        "source:options:callback", "", "rx.Observable"), 181);
        validateDefineStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("a", "validateDefine", "net.belvelor.api.validator.ValidatorUtils",
                        "net.belvelor.api.validator.ValidatorSource:net.belvelor.api.validator.ValidatorOptions:net.belvelor.core.callback.EngineCallback",
                        "source:options:callback", "", "rx.Observable"), 305);
        toValidatorMetricsStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("9", "toValidatorMetrics", "net.belvelor.api.validator.ValidatorUtils",
                        "net.belvelor.api.validator.ValidatorSource:net.sollatro.validator.api.model.ValidationResult:net.belvelor.api.validator.ValidatorOptions:net.sollatro.validator.api.model.ConfigOptions:net.belvelor.api.validator.ValidatorMetrics$Builder",
                        "source:validationResult:validatorOptions:options:metricsBuilder", "",
                        "net.belvelor.api.validator.ValidatorMetrics"), 361);
    }

    /**
     * Shared state for one validation: the listener's table builds write into these tables on pool
     * threads, and the metrics and reports read them afterwards.
     */
    public static class DiagnosticContext {
        /**
         * Both tables are backed by concurrent maps, so cells can be put from several build
         * threads at once without the lock.
         */
        private Table<String, ReportUtils.RuleHeaders, Object> diagnosticTable = Tables.newCustomTable(Maps.newConcurrentMap(), Maps::newConcurrentMap);
        private Table<String, ReportUtils.Header, Object> unprocessedTable = Tables.newCustomTable(Maps.newConcurrentMap(), Maps::newConcurrentMap);
        /**
         * Unlike the tables, the key map and the rule set are handed out as they are, so callers
         * see and change the live collections.
         */
        private Map<String, Integer> keyMap = Maps.newConcurrentMap();
        private final ValidatorOptions options;
        private final EngineCallback callback;
        private final Set<RuleTemplate> rules = Sets.newConcurrentHashSet();
        /**
         * One deque per DiagnosticContext, so complete() drains only futures queued by this
         * context.
         */
        private final Deque<CompletableFuture<Void>> futureStack = new ConcurrentLinkedDeque<>();
        /**
         * A plain field with no lock; it only reports whatever the last setOverflow call stored.
         */
        private boolean overflow;

        public DiagnosticContext(ValidatorOptions options, EngineCallback callback) {
            this.options = options;
            this.callback = callback;
        }

        /**
         * Synchronised on the context, so only callers that use doWithLock exclude each other; the
         * consumer receives the live tables, key map and options, not copies.
         */
        public synchronized void doWithLock(ContextConsumer consumer) {
            consumer.consume(diagnosticTable, unprocessedTable, keyMap, options);
        }

        public Table<String, ReportUtils.RuleHeaders, Object> getDiagnosticTable() {
            // Returns a new table filled from the live one, so later changes to either do not show
            // in the other; the cell values themselves are shared, not copied.
            Table<String, ReportUtils.RuleHeaders, Object> copyTable = Tables.newCustomTable(Maps.newConcurrentMap(), Maps::newConcurrentMap);
            copyTable.putAll(diagnosticTable);
            return copyTable;
        }

        public Table<String, ReportUtils.Header, Object> getUnprocessedTable() {
            Table<String, ReportUtils.Header, Object> copyTable = Tables.newCustomTable(Maps.newConcurrentMap(), Maps::newConcurrentMap);
            copyTable.putAll(unprocessedTable);
            return copyTable;
        }

        public Map<String, Integer> getKeyMap() {
            return keyMap;
        }

        public ValidatorOptions getOptions() {
            return options;
        }

        public EngineCallback getCallback() {
            return callback;
        }

        public Set<RuleTemplate> getRules() {
            return rules;
        }

        public boolean isOverflow() {
            return overflow;
        }

        public DiagnosticContext setOverflow(boolean overflow) {
            this.overflow = overflow;
            return this;
        }

        public Deque<CompletableFuture<Void>> getFutureStack() {
            return futureStack;
        }
    }

    @FunctionalInterface
    public interface ContextConsumer {
        void consume(Table<String, ReportUtils.RuleHeaders, Object> diagnosticTable, Table<String, ReportUtils.Header, Object> unprocessedTable, Map<String, Integer> keyMap, ValidatorOptions options);
    }

    /**
     * Receives the validator's diagnostic batches and rule templates for one DiagnosticContext;
     * accept queues the asynchronous table builds and complete waits for them.
     */
    static class Listener implements DiagnosticListener, RuleListener {
        private final DiagnosticContext context;

        Listener(DiagnosticContext context) {
            this.context = context;
        }

        public void accept(List<Diagnostic> diagnostics) {
            // A null or empty batch queues no build.
            if (diagnostics == null || diagnostics.isEmpty()) return;
            // Each batch becomes a separate table build on the shared pool, using the standard's
            // filter as the agency.
            CompletableFuture<Void> tableBuilder = CompletableFuture.supplyAsync(() -> {
                String agency = context.getOptions().getStandard().getFilter();
                ReportUtils.detailsTable(context, diagnostics, agency);
                return null;
            }, DIAGNOSTIC_EXECUTOR).handle((result, ex) -> {
                if (ex != null) {
                    LOGGER.error("Failed to build table.", ex);
                }
                return null;
            });
            context.getFutureStack().addLast(tableBuilder);

            // Finished futures are removed only from the head and removal stops at the first
            // unfinished one; e.g. a queue of done, running, done drops only the first, and the
            // last stays until complete().
            while (!context.getFutureStack().isEmpty() && context.getFutureStack().getFirst().isDone()) {
                context.getFutureStack().removeFirst();
            }
        }

        public void acceptTemplate(RuleTemplate template) {
            // Templates are gathered in a concurrent set, so a template equal to one already added
            // is stored once.
            context.getRules().add(template);
        }

        public void complete() {
            CompletableFuture<Void> future;
            // Polls from the head and joins each future in turn until the queue is empty, so
            // futures added while draining are also waited for; build failures were already turned
            // into null results and are not thrown here.
            while ((future = context.getFutureStack().pollFirst()) != null) {
                future.join();
            }
        }
    }
}
