/*
 * Reports each validation run to the Segment analytics client by wrapping the validate methods
 * matched by FeaturePointcuts.validateExecution. postSegment passes define sources straight
 * through with no reporting. For other sources it fills one AnalyticsEnqueue with sources and
 * options, runs the validation, then adds the emitted metrics or the error to that same object and
 * sends it. AnalyticsEnqueue.call turns that state into a "Validation Ran" track message through
 * toMessageBuilder, and enqueues and flushes it when tracking is on. Each send blocks the thread
 * that emitted the result until the send finishes.
 */
package net.belvelor.api.monitor.segment;

import com.google.common.collect.ImmutableMap;
import com.segment.analytics.messages.MessageBuilder;
import com.segment.analytics.messages.TrackMessage;

import java.io.File;
import java.util.List;

import net.belvelor.api.model.StandardDef;
import net.belvelor.api.monitor.context.DynamicContext;
import net.belvelor.api.monitor.metrics.MetricsCollector;
import net.belvelor.api.monitor.metrics.ValidationMetric;
import net.belvelor.api.validator.ValidatorMetrics;
import net.belvelor.api.validator.ValidatorOptions;
import net.belvelor.api.validator.ValidatorSource;
import net.belvelor.core.callback.EngineCallback;
import net.sollatro.validator.api.model.SourceOptions;

import org.apache.commons.io.FilenameUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

@Aspect
public class ValidatorSegment {

    private static final Logger LOGGER = LoggerFactory.getLogger(ValidatorSegment.class);
    /**
     * One shared instance; it keeps no per-call state, because each run gets its own
     * AnalyticsEnqueue.
     */
    private static final ValidatorSegment INSTANCE = new ValidatorSegment();

    /**
     * Hands out the same instance on every lookup, so all advice runs on one object.
     */
    public static ValidatorSegment aspectOf() {
        return INSTANCE;
    }

    @Around("net.belvelor.api.pointcuts.FeaturePointcuts.validateExecution(source, options, callback)")
    public Observable<ValidatorMetrics> postSegment(
            ProceedingJoinPoint thisJoinPoint,
            ValidatorSource source,
            ValidatorOptions options,
            EngineCallback callback) {

        // Define sources run without analytics. A failure from proceed is rethrown unchecked by
        // Exceptions.propagate, which never returns normally.
        if (source.isDefine()) {
            try {
                return (Observable<ValidatorMetrics>) thisJoinPoint.proceed(new Object[]{source, options, callback});
            } catch (Throwable throwable) {
                Exceptions.propagate(throwable);
            }
        }

        // Built before the run so the success, error and startup-failure paths all report the same
        // sources and options; only the metrics or the exception is added later.
        final AnalyticsEnqueue enqueue = new AnalyticsEnqueue()
                .setSources(source.getSources(options))
                .setOptions(options)
                .setEngineVersion(options.getVersion());

        // Metrics are sent from the validation's own Rx callbacks, on success as well as on error.
        try {

            // Identify the user in the background before the validation runs.
            Segments.identify().subscribeOn(Schedulers.io()).subscribe();

            // The validation's own Observable is returned with side effects added. In each,
            // toBlocking().single() holds the emitting thread until the send emits, and it throws
            // if the send emits no item or more than one.
            return ((Observable<ValidatorMetrics>) thisJoinPoint.proceed(new Object[]{source, options, callback}))
                    .doOnNext(metrics ->
                            Segments.send(enqueue.setMetrics(metrics)).toBlocking().single()
                    )
                    .doOnError(throwable ->
                            Segments.send(enqueue.setException(throwable)).toBlocking().single()
                    );
        } catch (Throwable e) {
            // A failure while starting the validation is still reported before it is rethrown.
            Segments.send(enqueue.setException(e)).toBlocking().single();
            throw Exceptions.propagate(e);
        }
    }

    /**
     * Builds the properties for one run. The sources list must not be empty, because the format is
     * read from its first entry, and metrics or exception may each be null. Guava's
     * ImmutableMap.Builder.build throws on duplicate keys, so the maps merged by putAll must not
     * repeat any key put here.
     */
    private static MessageBuilder toMessageBuilder(
            ValidatorMetrics metrics,
            List<SourceOptions> sources,
            ValidatorOptions options,
            String engineVersion,
            Throwable exception) {


        ImmutableMap.Builder<String, String> propertiesBuilder = new ImmutableMap.Builder<>();

        // The run time held by DynamicContext is sent as the duration unchanged; when there is
        // none, the key is left out and only a warning is logged.
        Long startTime = DynamicContext.getRunTime();

        if (startTime != null) {
            propertiesBuilder.put("duration", startTime.toString());
        } else {
            LOGGER.warn("Duration could not be calculated");
        }

        StandardDef standardDef = options.getStandard();

        // A config whose parent folder is named custom marks a custom standard: config
        // /a/custom/x.xml has parent /a/custom, named custom. In that case the standard file's
        // base name goes under the custom key, and the standard key is sent empty.
        if ("custom".equals(FilenameUtils.getName(
                (new File(options.getConfig())).getParent()
        ))) {
            propertiesBuilder
                    .put(
                            ValidationMetric.STANDARD_CUSTOM.getName(),
                            FilenameUtils.getBaseName(options.getStandard().getPath().toString())
                    )
                    .put(ValidationMetric.STANDARD.getName(), "");
        } else if (metrics != null && metrics.isDefine()) {
            propertiesBuilder.put(
                    ValidationMetric.STANDARD.getName(),
                    DefineValidationSegment.getDefineStandardName(
                            options.getDefineStandard()
                    )
            );
        } else {
            // A known version is sent as the standard and version joined by a space, so X with 1.0
            // gives "X 1.0"; an unknown version falls back to the standard file's base name.
            propertiesBuilder.put(
                    ValidationMetric.STANDARD.getName(),
                    "unknown".equals(standardDef.getVersion()) ?
                            FilenameUtils.getBaseName(standardDef.getPath().getName()) :
                            standardDef.getStandard() + " " + standardDef.getVersion()
            );
        }

        String agency = options.getStandard().getFilter();

        SourceOptions.Type sourceType = sources.get(0).getType();

        // A StandardTypes type is sent by its constant name; any other type falls back to the
        // first source's file extension, so dm.xpt gives xpt.
        String sourceFormat =
                (sourceType instanceof SourceOptions.StandardTypes) ?
                        ((SourceOptions.StandardTypes) sourceType).name() :
                        FilenameUtils.getExtension(sources.get(0).getSource());

        // An agency filter of ALL is reported as Custom; any other value is sent as is.
        propertiesBuilder
                .put(ValidationMetric.ENGINE.getName(), options.getVersion())
                .put(ValidationMetric.AGENCY.getName(), "ALL".equals(agency) ? "Custom" : agency)
                .put(ValidationMetric.SOURCE_FORMAT.getName(), sourceFormat);

        // Encoding is added only when MetricsCollector finds one for the sources.
        MetricsCollector.getEncodingNameFromSources(sources).ifPresent(
                (charsetName) -> propertiesBuilder
                        .put(ValidationMetric.SOURCE_ENCODING.getName(), charsetName)
        );

        // Counts are sent only when metrics arrived, so failure reports carry the context but no
        // totals.
        if (metrics != null) {
            propertiesBuilder
                    .put(ValidationMetric.DATASETS.getName(), Long.toString(metrics.getDatasetsTotal()))
                    .put(ValidationMetric.SUBJECTS.getName(), Integer.toString(metrics.getSubjectCount()))
                    .put(ValidationMetric.RECORDS.getName(), Long.toString(metrics.getRecordCount()))
                    .put(ValidationMetric.IS_DEFINE_INCLUDED.getName(), Boolean.toString(options.getDefine() != null))
                    .put(ValidationMetric.ISSUES.getName(), Long.toString(metrics.getMessageCount()))
                    .putAll(MetricsCollector.getCTSummary(options, null));
        }

        // Completion is judged from the exception alone, which is null on the success path.
        propertiesBuilder
                .put(ValidationMetric.IS_COMPLETE.getName(), String.valueOf(Segments.isComplete(exception)))
                .putAll(Segments.getMetaProperties());

        // Reports whether any source is named "TS".
        boolean isTsIncluded = false;

        for (SourceOptions source : sources) {
            if (source.getName().equals("TS")) {
                isTsIncluded = true;
                break;
            }
        }

        propertiesBuilder.put(ValidationMetric.IS_TS_INCLUDED.getName(), String.valueOf(isTsIncluded));

        return TrackMessage.builder("Validation Ran")
                .userId(Segments.getUserId())
                .context(Segments.toContext())
                .properties(propertiesBuilder.build());
    }

    /**
     * Mutable holder handed to Segments.send as a Func0. Its setters return this so postSegment
     * can chain them, and a later setter overwrites the earlier value for the run.
     */
    private static class AnalyticsEnqueue implements Func0<Observable<Void>> {

        private List<SourceOptions> sources;

        private ValidatorOptions options;

        private ValidatorMetrics metrics;

        private Throwable exception;

        private String engineVersion;

        AnalyticsEnqueue setSources(List<SourceOptions> sources) {
            this.sources = sources;
            return this;
        }

        public AnalyticsEnqueue setOptions(ValidatorOptions options) {
            this.options = options;
            return this;
        }

        AnalyticsEnqueue setMetrics(ValidatorMetrics metrics) {
            this.metrics = metrics;
            return this;
        }

        public AnalyticsEnqueue setEngineVersion(String engineVersion) {
            this.engineVersion = engineVersion;
            return this;
        }

        public AnalyticsEnqueue setException(Throwable exception) {
            this.exception = exception;
            return this;
        }

        @Override
        public Observable<Void> call() {
            // Whether tracking is on or off, this call emits exactly one null item.
            if (Segments.isTrackMetrics()) {
                Segments.ANALYTICS.enqueue(ValidatorSegment.toMessageBuilder(metrics, sources, options, engineVersion, exception));
                // Flushing right after enqueue sends the event now instead of waiting for the
                // client's batch.
                Segments.ANALYTICS.flush();
                return Observable.just(null);
            }

            LOGGER.debug("Variable pinnacle.software.segment was set to false, not going to send metrics");
            return Observable.just(null);
        }
    }
}
