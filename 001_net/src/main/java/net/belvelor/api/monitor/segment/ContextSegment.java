/*
 * Wraps a woven context-message call so that each message produces a tracking event carrying its
 * name, its properties and whether the call completed. sendContextMessage builds an
 * AnalyticsEnqueue and hands the proceed step to sendEvent. sendEvent starts an identify call on
 * the io scheduler, runs the advised method, then sends the event and blocks until it is handled.
 * A failure is recorded on the same enqueue before sending, so the event reports the exception.
 */
package net.belvelor.api.monitor.segment;

import com.google.common.collect.ImmutableMap;
import com.segment.analytics.messages.MessageBuilder;
import com.segment.analytics.messages.TrackMessage;

import java.util.Map;

import net.belvelor.api.monitor.metrics.ValidationMetric;
import net.belvelor.core.model.ContextMessage;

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
public class ContextSegment {

  private interface Proceeder {
    void proceed() throws Throwable;
  }

  private static final Logger LOGGER = LoggerFactory.getLogger(ContextSegment.class);
  private static final ContextSegment INSTANCE = new ContextSegment();

  /**
   * Returns the one shared instance, so every caller gets the same aspect object.
   */
  public static ContextSegment aspectOf() {
    return INSTANCE;
  }

  @Around("net.belvelor.api.pointcuts.FeaturePointcuts.contextMessage(message)")
  public void sendContextMessage(final ProceedingJoinPoint thisJoinPoint,
                                  final ContextMessage message) {
    // With a null message, only the identify observable runs, blocking on its single value, and
    // the advised method is not proceeded with.
    if (message == null) {
      Segments.identify().toBlocking().single();
    } else {
      sendEvent(new AnalyticsEnqueue()
              .setEventName(message.getName())
              .setProperties(message.getProperties()),
              new Proceeder() {
                @Override
                public void proceed() throws Throwable {
                  thisJoinPoint.proceed(new Object[] { message });
                }
              }
      );
    }
  }

  private static void sendEvent(AnalyticsEnqueue enqueue, Proceeder proceeder) {
    try {
      // Subscribed without waiting, so identify runs on an io thread alongside the advised call.
      Segments.identify()
              .subscribeOn(Schedulers.io())
              .subscribe();
      proceeder.proceed();
      // single() waits for the only item from Segments.send; call() emits just(null), so a null
      // item here is the normal result.
      Segments.send(enqueue).toBlocking().single();
    } catch (Throwable e) {
      // The same enqueue is reused with the exception set, so IS_COMPLETE is computed from that
      // exception.
      Segments.send(enqueue.setException(e)).toBlocking().single();
      Exceptions.propagate(e);
    }
  }

  /**
   * Holds one pending event, filled by chained setters; call() enqueues and flushes it when
   * tracking is on.
   */
  private static class AnalyticsEnqueue implements Func0<Observable<Void>> {

    private String eventName;
    private Map<String, String> properties;
    private Throwable exception;

    public AnalyticsEnqueue setEventName(String eventName) {
      this.eventName = eventName;
      return this;
    }

    public AnalyticsEnqueue setException(Throwable exception) {
      this.exception = exception;
      return this;
    }

    public AnalyticsEnqueue setProperties(Map<String, String> properties) {
      this.properties = properties;
      return this;
    }

    @Override
    public Observable<Void> call() {
      // When tracking is off nothing is enqueued, but one item is still emitted so blocking
      // callers return.
      if (Segments.isTrackMetrics()) {
        Segments.ANALYTICS.enqueue(toMessageBuilder(eventName, properties, exception));
        Segments.ANALYTICS.flush();
      } else {
        LOGGER.debug("Variable pinnacle.software.segment was set to false, not going to send metrics");
      }
      return Observable.just(null);
    }
  }

  private static MessageBuilder toMessageBuilder(String eventName, Map<String, String> properties, Throwable exception) {
    // IS_COMPLETE is put first, and Guava's builder rejects duplicate keys at build(), so a
    // message property under the same key makes build() throw. A null properties map fails in
    // putAll.
    ImmutableMap.Builder<String, String> propertiesBuilder = new ImmutableMap.Builder<String, String>()
        .put(ValidationMetric.IS_COMPLETE.getName(), String.valueOf(Segments.isComplete(exception)))
        .putAll(properties);
    return TrackMessage.builder(eventName)
        .userId(Segments.getUserId())
        .context(Segments.toContext())
        .properties(propertiesBuilder.build());
  }

}
