/*
 * Wraps each call matched by the minerEvent pointcut so that a "Data Mined" analytics event is
 * sent when the mining Observable finishes. sendMiner fills an AnalyticsEnqueue from the options
 * and the callback. sendEvent lets the call proceed, updates that record from the emitted result
 * or error, and sends it once the stream terminates. AnalyticsEnqueue then turns the record into a
 * Segment track message through toMessageBuilder, or only logs when tracking is off.
 */
package net.belvelor.api.monitor.segment;

import com.google.common.collect.ImmutableMap;
import com.segment.analytics.messages.MessageBuilder;
import com.segment.analytics.messages.TrackMessage;

import java.io.File;

import net.belvelor.api.miner.MinerOptions;
import net.belvelor.api.miner.MinerResults;
import net.belvelor.api.monitor.metrics.ValidationMetric;
import net.belvelor.core.callback.EngineCallback;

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
public class MinerSegment {

    /**
     * Lets the advice's proceed call, which may throw any Throwable, be passed as a lambda, which
     * Func0 would not allow.
     */
    private interface Proceeder {
        Observable<MinerResults> proceed() throws Throwable;
    }

    @Around("net.belvelor.api.pointcuts.FeaturePointcuts.minerEvent(options, callback)")
    public Observable<MinerResults> sendMiner(final ProceedingJoinPoint thisJoinPoint, final MinerOptions options,
                                              final EngineCallback callback) {
        // The report field first holds the requested file path and is replaced by the result's
        // full path if a result is emitted.
        return sendEvent(new AnalyticsEnqueue()
                        .setEventName("Data Mined")
                        .setCategories(options.getCsvFile())
                        .setEngineVersion(callback.getEngineVersion())
                        .setQuery(options.getQuery())
                        .setReport(options.getFilePath())
                        .setReportType(options.getReportType())
                , () -> ((Observable<MinerResults>) thisJoinPoint.proceed(new Object[]{options, callback})));
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(MinerSegment.class);

    private static Observable<MinerResults> sendEvent(final AnalyticsEnqueue enqueue, final Proceeder proceeder) {
        try {
            // The identify call runs on the io scheduler and is not awaited, so it does not delay
            // the mining call.
            Segments.identify().subscribeOn(Schedulers.io()).subscribe();
            // The hooks run for each subscription and all write to the same enqueue record.
            // doOnTerminate fires on completion or on error, and the send blocks the terminating
            // thread until Segments.send emits. If the result is never subscribed, no event is
            // sent.
            return proceeder.proceed()
                    .doOnNext((res) -> enqueue.setReport(res.getFullPath()))
                    .doOnError(enqueue::setException)
                    .doOnTerminate(() -> Segments.send(enqueue).toBlocking().single());
        } catch (Throwable throwable) {
            // Covers a proceed that throws before returning an Observable: the event goes out
            // carrying that error, then Exceptions.propagate rethrows it, wrapping checked
            // throwables in a RuntimeException.
            Segments.send(enqueue.setException(throwable)).toBlocking().single();
            throw Exceptions.propagate(throwable);
        }
    }

    /**
     * Mutable record of one event's fields, filled by chained setters and turned into a message by
     * call.
     */
    private static class AnalyticsEnqueue implements Func0<Observable<Void>> {

        private String eventName;
        private String query;
        private String reportType;
        private File categories;
        private String report;
        private String engineVersion;
        private Throwable exception;

        AnalyticsEnqueue setEventName(final String eventName) {
            this.eventName = eventName;
            return this;
        }

        AnalyticsEnqueue setQuery(final String query) {
            this.query = query;
            return this;
        }

        public AnalyticsEnqueue setException(Throwable exception) {
            this.exception = exception;
            return this;
        }

        AnalyticsEnqueue setReportType(final String reportType) {
            this.reportType = reportType;
            return this;
        }

        AnalyticsEnqueue setCategories(final File categories) {
            this.categories = categories;
            return this;
        }

        public AnalyticsEnqueue setReport(String report) {
            this.report = report;
            return this;
        }

        public AnalyticsEnqueue setEngineVersion(String engineVersion) {
            this.engineVersion = engineVersion;
            return this;
        }

        @Override
        public Observable<Void> call() {
            // When tracking is on, the message is enqueued and flushed right away instead of
            // waiting for a batch.
            if (Segments.isTrackMetrics()) {
                Segments.ANALYTICS.enqueue(toMessageBuilder(eventName, query, reportType, categories, report,
                        engineVersion, exception));
                Segments.ANALYTICS.flush();
            } else {
                LOGGER.debug("Variable pinnacle.software.segment was set to false, not going to send metrics");
            }

            // Emits exactly one null item in both branches, because toBlocking().single() in
            // sendEvent throws unless it receives a single item.
            return Observable.just(null);
        }
    }

    private static MessageBuilder toMessageBuilder(final String eventName, final String query, final String reportType,
                                                   final File categories, final String report,
                                                   final String engineVersion, Throwable exception) {
        final TrackMessage.Builder builder = TrackMessage.builder(eventName)
                .userId(Segments.getUserId())
                .context(Segments.toContext());

        // Guava's builder throws NullPointerException on a null value, so query and report type
        // must be set. build throws IllegalArgumentException if the meta properties repeat a key
        // already put. included_categories is "true" whenever a CSV file is present, and options
        // from MinerOptions.build always have one.
        ImmutableMap.Builder<String, String> properties = new ImmutableMap.Builder<String, String>()
                .put("query", query)
                .put("report_type", reportType)
                .put("included_categories", String.valueOf(categories != null))
                .put(ValidationMetric.IS_COMPLETE.getName(), String.valueOf(Segments.isComplete(exception)))
                .putAll(Segments.getMetaProperties());
        return builder.properties(properties.build());
    }
}
