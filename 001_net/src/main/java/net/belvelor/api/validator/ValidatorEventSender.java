/*
 * Collects validation progress events into a per-name cache and reports them to a callback at a
 * fixed interval. addEvent keeps the latest InProgress event per name, drops the name on Stop, and
 * raises a running maximum from finished Processing events. schedule starts a chain of rounds:
 * each waits the delay, copies the cache, groups the events by type and calls tell once per type.
 * A new round begins after each completion or error until stop sets the flag that every round
 * checks before reporting or rescheduling.
 */
package net.belvelor.api.validator;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import net.belvelor.core.callback.EngineCallback;
import net.sollatro.validator.api.events.ValidationEvent;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Subscriber;

/**
 * Handles asynchronously providing the user with progress reports.
 */
class ValidatorEventSender {

  private static final Logger LOGGER = LoggerFactory.getLogger(ValidatorEventSender.class);

  private static class CachedEvent {

    private final long timestamp;
    private final ValidationEvent event;

    CachedEvent(ValidationEvent event) {
      this.event = event;
      // nanoTime is only used to order cached events relative to each other, not as a clock time.
      this.timestamp = System.nanoTime();
    }

    public ValidationEvent getEvent() {
      return this.event;
    }

    public long getTimestamp() {
      return timestamp;
    }
  }

  private final long delay;
  private final EngineCallback callback;
  /**
   * Concurrent because addEvent and the delayed reporting rounds can run on different threads; the
   * AtomicReference lets an existing entry be replaced in place.
   */
  private final Map<String, AtomicReference<CachedEvent>> eventCache = Maps.newConcurrentMap();
  /**
   * Set once by stop and never reset, so a stopped sender cannot be restarted.
   */
  private final AtomicBoolean stop = new AtomicBoolean();
  /**
   * Starts at 1 and only grows; for example, finished events with current 40 and then 25 leave 40.
   */
  private final AtomicLong currentMax = new AtomicLong(1L);

  ValidatorEventSender(long delay, int threadCount, EngineCallback callback) {
    // The delay is in milliseconds, the wait before each reporting round.
    this.delay = delay;
    this.callback = callback;
  }

  /**
   * Adds an event to the internally managed event cache. Only the latest
   * in-progress event per name is kept, and stopped events are removed.
   */
  void addEvent(ValidationEvent event) {
    if (event == null) {
      return;
    }
    String name = event.getName();
    try {
      CachedEvent cachedEvent = new CachedEvent(event);
      // This return comes before the state checks, so a Stop event with no name or named metadata
      // does not touch the maximum either.
      if (Strings.isNullOrEmpty(name) || "metadata".equalsIgnoreCase(name)) {
        return;
      }

      // States other than InProgress and Stop are ignored.
      if (event.getState() == ValidationEvent.State.InProgress) {
        AtomicReference<CachedEvent> atomicCachedEvent = eventCache.get(name);
        if (atomicCachedEvent != null) {
          atomicCachedEvent.set(cachedEvent);
        } else {
          eventCache.put(name, new AtomicReference<>(cachedEvent));
        }
      } else if (event.getState() == ValidationEvent.State.Stop) {
        // Only Processing events not named exactly GLOBAL feed the maximum.
        if (event.getType() == ValidationEvent.Type.Processing && !"GLOBAL".equals(event.getName())) {
          currentMax.getAndUpdate((current) -> Math.max(current, event.getCurrent()));
        }
        // Removing the name drops the finished item from the next report.
        eventCache.remove(name);
      }
    } catch (Exception e) {
      // Failures are logged and swallowed so the thread calling addEvent is never interrupted.
      LOGGER.error("Failed to cache event {} for name {}", event, name, e);
    }
  }

  /**
   * Starts sending the cached events after each delay until stopped.
   */
  void schedule() {
    // Each call starts its own independent chain of rounds.
    send(delay);
  }

  void stop() {
    this.eventCache.clear();
    this.stop.compareAndSet(false, true);
  }

  private void send(final long delaySender) {
    // The copy is taken only after the delay, and shares the AtomicReference objects, so its key
    // set is fixed while each entry still shows its newest event.
    Observable.<Map<String, AtomicReference<CachedEvent>>>unsafeCreate((subscriber) -> {
      try {
        subscriber.onNext(Maps.newHashMap(eventCache));
        subscriber.onCompleted();
      } catch (Throwable ex) {
        LOGGER.error("Validator event sender error.", ex);
        subscriber.onError(ex);
      }
    })
            .delaySubscription(delaySender, TimeUnit.MILLISECONDS)
            .subscribe(new Subscriber<Map<String, AtomicReference<CachedEvent>>>() {
              @Override
              public void onCompleted() {
                if (!stop.get()) {
                  // send returns right after subscribing, so this repetition does not deepen the
                  // stack.
                  send(delaySender);
                }
              }

              @Override
              public void onError(Throwable e) {
                if (!stop.get()) {
                  // Errors also reschedule, so one failed round does not end reporting.
                  send(delaySender);
                }
              }

              @Override
              public void onNext(Map<String, AtomicReference<CachedEvent>> cachedEventMap) {
                if (!stop.get()) {
                  send(cachedEventMap, callback);
                }
              }
            });
  }

  private void send(Map<String, AtomicReference<CachedEvent>> cachedEventMap, EngineCallback callback) {
    // Events are ordered oldest first, ties broken by name, then grouped by type; each group's
    // list keeps that order.
    Map<ValidationEvent.Type, List<CachedEvent>> typeGroups = cachedEventMap.values().stream()
            .map(AtomicReference::get)
            .sorted(Comparator.comparingLong(CachedEvent::getTimestamp)
                    .thenComparing(e -> e.getEvent().getName()))
            .collect(Collectors.groupingBy(e -> e.getEvent().getType()));

    // The grouping map has no guaranteed order, so callbacks for different types may come in any
    // order; an empty cache produces no call.
    for (ValidationEvent.Type eventType : typeGroups.keySet()) {
      List<CachedEvent> typedEvents = typeGroups.get(eventType);
      // Every call uses the Subprocessing label whatever the group's type, and the destination may
      // be an empty string when every entry is filtered out.
      callback.tell("Subprocessing", buildDestination(typedEvents), currentMax.get());
    }
  }

  private static String buildDestination(Collection<CachedEvent> cachedEvents) {
    // Keeps events with a positive maximum whose name is not GLOBAL in any case, sorted by name,
    // and joins their entries with commas.
    return cachedEvents.stream()
            .filter(cachedEvent -> cachedEvent.getEvent().getMaximum() > 0)
            .filter(cachedEvent -> !cachedEvent.getEvent().getName().equalsIgnoreCase("GLOBAL"))
            .sorted(Comparator.comparing(e -> e.getEvent().getName()))
            .map(cachedEvent -> {
              ValidationEvent event = cachedEvent.getEvent();
              // addEvent never caches null or empty names, so only whitespace-only names are
              // dropped here.
              if (StringUtils.isBlank(event.getName())) {
                return null;
              }
              // Subprocessing events report their own count and other types report their
              // sub-event's; a missing sub-event or a negative count drops the entry.
              ValidationEvent subEvent = (event.getType() == ValidationEvent.Type.Subprocessing)
                      ? event : event.getSubevent();
              if (subEvent == null || subEvent.getCurrent() < 0) {
                return null;
              }
              // FilenameUtils strips the directory part and %,d adds locale grouping, so name
              // in/dm.xpt with current 12345 becomes dm.xpt (12,345).
              return String.format("%s (%,d)", FilenameUtils.getName(event.getName()), subEvent.getCurrent());
            })
            .filter(Objects::nonNull)
            .collect(Collectors.joining(", "));
  }

}
