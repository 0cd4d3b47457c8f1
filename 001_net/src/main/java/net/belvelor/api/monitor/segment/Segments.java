/*
 * Holds the shared analytics client, the settings it was built from, and what every event carries:
 * user id, context and meta properties. withConfig layers new settings over the loaded ones and
 * swaps the client, so senders must read ANALYTICS afresh each time. send wraps an enqueue so it
 * runs lazily per subscription and can never fail the stream it sits in. identify uses send, and
 * isTrackMetrics gates both identify and the define event.
 */
package net.belvelor.api.monitor.segment;

import com.google.common.collect.ImmutableMap;
import com.segment.analytics.Analytics;
import com.segment.analytics.messages.IdentifyMessage;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.util.Map;

import net.belvelor.api.monitor.context.DynamicContext;
import net.belvelor.api.monitor.metrics.ValidationMetric;
import net.belvelor.core.utils.OSUtils;
import net.belvelor.utils.Libs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.functions.Func0;

/**
 * The analytics client the segments send their events with, and what every event says about the user
 * and the application. The endpoint and write key come from the settings segment.endpoint and
 * segment.write.key; the setting (or system property) pinnacle.software.segment=false turns sending off.
 */
public final class Segments {
    private static final Logger LOGGER = LoggerFactory.getLogger(Segments.class);
    private static final String TRACK = "pinnacle.software.segment";
    /**
     * Loaded once at class load. After that it is only replaced by withConfig, which keeps the old
     * values as fallback.
     */
    private static Config CONFIG = ConfigFactory.load();

    /**
     * Volatile, so threads sending events see a client swapped by withConfig.
     */
    public static volatile Analytics ANALYTICS = newClient(CONFIG);

    private Segments() {
    }

    public static synchronized void withConfig(Config config) {
        if (config == null) {
            return;
        }
        // Values in the new config win, and missing ones fall back to the current settings. The
        // new client is published before the old one is shut down.
        CONFIG = config.withFallback(CONFIG);
        Analytics previous = ANALYTICS;
        ANALYTICS = newClient(CONFIG);
        previous.shutdown();
    }

    private static Analytics newClient(Config config) {
        // Config.getString throws when a path is missing, so both settings must be present,
        // already at class load.
        return Analytics.builder(config.getString("segment.write.key"))
                .endpoint(config.getString("segment.endpoint"))
                .build();
    }

    public static boolean isTrackMetrics() {
        // The system property wins over the setting. If neither is set, sending is on. Any value
        // other than "true" in any case, e.g. "yes", turns sending off.
        String value = System.getProperty(TRACK);
        if (value == null && CONFIG.hasPath(TRACK)) {
            value = CONFIG.getString(TRACK);
        }
        return value == null || Boolean.parseBoolean(value);
    }

    public static boolean isComplete(Throwable exception) {
        return exception == null;
    }

    /**
     * @return the user id, else the anonymous id
     */
    public static String getUserId() {
        // Calls DynamicContext.getUserId twice and returns the anonymous id whenever
        // DynamicContext judges the user id empty.
        return DynamicContext.isEmpty(DynamicContext.getUserId()) ? DynamicContext.getAnonymousId() : DynamicContext.getUserId();
    }

    public static Map<String, ?> toContext() {
        // ImmutableMap rejects null values. String.valueOf turns a null version or OS name into
        // "null", but the user agent is passed as it is.
        return ImmutableMap.of(
                "app", ImmutableMap.of("version", String.valueOf(DynamicContext.getApplicationVersion())),
                "os", ImmutableMap.of("name", String.valueOf(OSUtils.getOSName())),
                "userAgent", Libs.getUserAgent());
    }

    public static Map<String, String> getMetaProperties() {
        return ImmutableMap.of(
                ValidationMetric.APPLICATION_VERSION.getName(), String.valueOf(DynamicContext.getApplicationVersion()),
                ValidationMetric.JAVA.getName(), String.valueOf(System.getProperty("java.version")));
    }

    /**
     * Identifies the user to the analytics service.
     */
    public static Observable<Void> identify() {
        return send(() -> {
            // Enqueued only, with no flush, unlike the define event.
            if (isTrackMetrics() && getUserId() != null) {
                IdentifyMessage.Builder message = IdentifyMessage.builder().userId(getUserId()).context(toContext());
                if (DynamicContext.getAnonymousId() != null) {
                    message.anonymousId(DynamicContext.getAnonymousId());
                }
                ANALYTICS.enqueue(message);
            }
            return Observable.just(null);
        });
    }

    /**
     * Runs the enqueue when subscribed; a failure is logged and ends in one null item, so that sending
     * never breaks the job it reports on.
     */
    public static Observable<Void> send(Func0<Observable<Void>> enqueue) {
        // defer runs the enqueue anew for each subscriber, and runs nothing until one subscribes.
        return Observable.defer(enqueue).onErrorReturn(e -> {
            LOGGER.warn("Failed to send analytics event", e);
            return null;
        });
    }
}
