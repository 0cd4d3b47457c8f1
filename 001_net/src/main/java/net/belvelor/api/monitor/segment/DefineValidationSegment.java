/*
 * Wraps each call of the define.xml validation pointcut so that one "Define Validated" analytics
 * event is sent per run. Before proceeding it starts an identify on the io scheduler and does not
 * wait for it. It then proceeds with the original arguments and taps the returned stream, so an
 * AnalyticsEnqueue records the last metrics item or the error. When the stream terminates, or when
 * proceeding throws before any stream exists, that enqueue goes to Segments.send and is waited
 * for. The event therefore carries whichever of metrics or exception was seen.
 */
package net.belvelor.api.monitor.segment;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.segment.analytics.messages.MessageBuilder;
import com.segment.analytics.messages.TrackMessage;

import net.belvelor.api.monitor.context.DynamicContext;
import net.belvelor.api.monitor.metrics.ValidationMetric;
import net.belvelor.api.validator.ValidatorMetrics;
import net.belvelor.api.validator.ValidatorOptions;
import net.belvelor.api.validator.ValidatorSource;
import net.belvelor.core.callback.EngineCallback;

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

/**
 * Reports one "Define Validated" event per define.xml validation, once the returned stream
 * terminates.
 */
@Aspect
public class DefineValidationSegment {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefineValidationSegment.class);
    /**
     * The one instance that aspectOf hands out. The aspect holds no state of its own, because each
     * call makes its own AnalyticsEnqueue.
     */
    private static final DefineValidationSegment INSTANCE = new DefineValidationSegment();

    public static DefineValidationSegment aspectOf() {
        return INSTANCE;
    }

    @Around("net.belvelor.api.pointcuts.FeaturePointcuts.defineValidator(source, options, callback)")
    @SuppressWarnings("unchecked")
    public Observable<ValidatorMetrics> sendDefineValidator(ProceedingJoinPoint thisJoinPoint,
                                                            ValidatorSource source,
                                                            ValidatorOptions options,
                                                            EngineCallback callback) {
        // Made per call, so concurrent validations never share metrics or exceptions.
        final AnalyticsEnqueue enqueue = new AnalyticsEnqueue(options);
        try {
            // The identify runs on an io thread and its result is ignored, and Segments.send
            // already turns its failures into a logged warning.
            Segments.identify().subscribeOn(Schedulers.io()).subscribe();
            // doOnTerminate runs on completion and on error, before the terminal event reaches the
            // subscriber, so the event is sent first. A subscriber that unsubscribes before either
            // sends nothing. If several metrics items arrive, only the last stays in the enqueue.
            return ((Observable<ValidatorMetrics>) thisJoinPoint.proceed(new Object[]{source, options, callback}))
                    .doOnNext(enqueue::setMetrics)
                    .doOnError(enqueue::setException)
                    .doOnTerminate(() -> Segments.send(enqueue).toBlocking().single());
        } catch (Throwable e) {
            // Proceeding failed before any stream existed, so the event is sent here with the
            // exception and no metrics. send never fails, so single() always gets its one null
            // item.
            Segments.send(enqueue.setException(e)).toBlocking().single();
            // Exceptions.propagate rethrows runtime exceptions and errors as they are and wraps
            // checked ones in a RuntimeException, since the method declares no checked exception.
            throw Exceptions.propagate(e);
        }
    }

    /**
     * The define standard by its file's base name, e.g. ".../Define-XML 2.1.xml" gives
     * "Define-XML 2.1"; "" when there is none.
     */
    public static String getDefineStandardName(String defineStandard) {
        return Strings.nullToEmpty(FilenameUtils.getBaseName(defineStandard));
    }

    /**
     * Collects what the stream reported. When Segments.send subscribes, it builds the event from
     * that and sends it.
     */
    private static class AnalyticsEnqueue implements Func0<Observable<Void>> {
        private final ValidatorOptions options;
        private ValidatorMetrics metrics;
        private Throwable exception;

        AnalyticsEnqueue(ValidatorOptions options) {
            this.options = options;
        }

        AnalyticsEnqueue setMetrics(ValidatorMetrics metrics) {
            this.metrics = metrics;
            return this;
        }

        AnalyticsEnqueue setException(Throwable exception) {
            this.exception = exception;
            return this;
        }

        @Override
        public Observable<Void> call() {
            // With tracking on, the flush asks the client to send what is queued right away. With
            // tracking off, only a debug line is logged.
            if (Segments.isTrackMetrics()) {
                Segments.ANALYTICS.enqueue(toMessageBuilder(metrics, options, exception));
                Segments.ANALYTICS.flush();
            } else {
                LOGGER.debug("Variable pinnacle.software.segment was set to false, not going to send metrics");
            }
            // One null item, so toBlocking().single() in the aspect has exactly one value to
            // return.
            return Observable.just(null);
        }
    }

    private static MessageBuilder toMessageBuilder(ValidatorMetrics metrics, ValidatorOptions options, Throwable exception) {
        ImmutableMap.Builder<String, String> propertiesBuilder = new ImmutableMap.Builder<>();
        // The run time comes from DynamicContext. When it is null, the duration property is left
        // out.
        Long duration = DynamicContext.getRunTime();
        if (duration != null) {
            propertiesBuilder.put("duration", duration.toString());
        } else {
            LOGGER.warn("Duration could not be calculated");
        }
        // All values are strings: a null engine version becomes "", and is-complete is "true" only
        // when no exception was recorded.
        propertiesBuilder
                .put(ValidationMetric.STANDARD.getName(), getDefineStandardName(options.getDefineStandard()))
                .put(ValidationMetric.ENGINE.getName(), Strings.nullToEmpty(options.getVersion()))
                .put(ValidationMetric.IS_COMPLETE.getName(), String.valueOf(Segments.isComplete(exception)));
        // Without any metrics item, as when proceeding failed, the issue count is omitted.
        if (metrics != null) {
            propertiesBuilder.put(ValidationMetric.ISSUES.getName(), Long.toString(metrics.getMessageCount()));
        }
        // ImmutableMap.Builder.build throws on duplicate keys, so the meta property names must
        // differ from the names above. Such a throw ends up as the logged warning of
        // Segments.send.
        propertiesBuilder.putAll(Segments.getMetaProperties());
        return TrackMessage.builder("Define Validated")
                .userId(Segments.getUserId())
                .context(Segments.toContext())
                .properties(propertiesBuilder.build());
    }
}
