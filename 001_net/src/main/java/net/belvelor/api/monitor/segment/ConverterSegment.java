/*
 * Reports each woven conversion as a "Data Converted" tracking event with input and output
 * formats, dataset count, truncation and completion flags, run time when known, and meta
 * properties. sendConvert builds the AnalyticsEnqueue and passes the proceed step to sendEvent.
 * sendEvent fires identify on the io scheduler, then hooks the returned stream: each result is
 * collected, an error is recorded, and on completion or error the event is sent. The event is
 * therefore tied to stream termination and goes out only once the caller subscribes and the stream
 * ends. A synchronous throw from proceed is reported at once instead.
 */
package net.belvelor.api.monitor.segment;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.segment.analytics.messages.MessageBuilder;
import com.segment.analytics.messages.TrackMessage;

import java.io.File;
import java.util.List;

import net.belvelor.api.converter.ConverterResult;
import net.belvelor.api.model.Source;
import net.belvelor.api.monitor.context.DynamicContext;
import net.belvelor.api.monitor.metrics.ValidationMetric;
import net.belvelor.core.callback.EngineCallback;
import net.belvelor.core.model.FileType;
import net.sollatro.validator.api.model.SourceOptions;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

@Aspect
public class ConverterSegment {

  private interface Proceeder {
    Observable<ConverterResult> proceed() throws Throwable;
  }

  private static final Logger LOGGER = LoggerFactory.getLogger(ConverterSegment.class);
  private static final ConverterSegment INSTANCE = new ConverterSegment();

  public static ConverterSegment aspectOf() {
    return INSTANCE;
  }

  @Around("net.belvelor.api.pointcuts.FeaturePointcuts.convertEvent(source, dest, type, callback)")
  public Observable<ConverterResult> sendConvert(final ProceedingJoinPoint thisJoinPoint,
                                                           final Source source,
                                                           final File dest,
                                                           final FileType type,
                                                           final EngineCallback callback) {
    // callback.getEngineVersion() is read before the conversion runs, so callback must be non-null
    // here.
    return sendEvent(new AnalyticsEnqueue()
            .setEventName("Data Converted")
            .setDest(dest)
            .setSource(source)
            .setType(type)
            .setEngineVersion(callback.getEngineVersion()),
            new Proceeder() {
              @Override
              public Observable<ConverterResult> proceed() throws Throwable {
                // Unchecked cast: the advised method must return an Observable of ConverterResult.
                return (Observable<ConverterResult>) thisJoinPoint.proceed(new Object[] { source, dest, type, callback });
              }
            }
    );
  }

  private static Observable<ConverterResult> sendEvent(final AnalyticsEnqueue enqueue, Proceeder proceeder) {
    try {
      Segments.identify()
              .subscribeOn(Schedulers.io())
              .subscribe();
      // Each subscription runs these hooks against the same enqueue, so its results list and
      // exception are shared state.
      return proceeder.proceed()
              .doOnNext(new Action1<ConverterResult>() {
                @Override
                public void call(ConverterResult result) {
                  enqueue.addResult(result);
                }
              })
              .doOnError(new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                  enqueue.setException(throwable);
                }
              })
              .doOnTerminate(new Action0() {
                @Override
                public void call() {
                  Segments.send(enqueue).toBlocking().single();
                }
              });
    } catch (Throwable e) {
      // Reached only when proceed itself throws, before any stream exists. Exceptions.propagate
      // rethrows unchecked errors as they are and wraps checked ones in a RuntimeException.
      Segments.send(enqueue.setException(e)).toBlocking().single();
      throw Exceptions.propagate(e);
    }
  }

  private static class AnalyticsEnqueue implements Func0<Observable<Void>> {

    private String eventName;
    private Source source;
    private File dest;
    private FileType type;
    private List<ConverterResult> results = Lists.newArrayList();
    private Throwable exception;
    private boolean isTruncated;
    private String engineVersion;

    public AnalyticsEnqueue setEventName(String eventName) {
      this.eventName = eventName;
      return this;
    }

    /**
     * isTruncated takes the latest result's flag rather than combining them: results flagged true
     * then false leave it false, while results.size() is 2.
     */
    public AnalyticsEnqueue addResult(ConverterResult result) {
      isTruncated = result.isTruncated();
      results.add(result);
      return this;
    }

    public AnalyticsEnqueue setSource(Source source) {
      this.source = source;
      return this;
    }

    public AnalyticsEnqueue setEngineVersion(String engineVersion) {
      this.engineVersion = engineVersion;
      return this;
    }

    public AnalyticsEnqueue setDest(File dest) {
      this.dest = dest;
      return this;
    }

    public AnalyticsEnqueue setType(FileType type) {
      this.type = type;
      return this;
    }

    public AnalyticsEnqueue setException(Throwable exception) {
      this.exception = exception;
      return this;
    }

    @Override
    public Observable<Void> call() {
      // When tracking is off, only a debug line is logged, yet one item is still emitted so the
      // blocking send in sendEvent returns.
      if (Segments.isTrackMetrics()) {
        Segments.ANALYTICS.enqueue(toMessageBuilder(
                eventName,
                source,
                type,
                results,
                isTruncated,
                engineVersion,
                exception));
        Segments.ANALYTICS.flush();
      } else {
        LOGGER.debug("Variable pinnacle.software.segment was set to false, not going to send metrics");
      }
      return Observable.just(null);
    }
  }

  private static MessageBuilder toMessageBuilder(String eventName,
                                           Source source,
                                           FileType type,
                                           List<ConverterResult> results,
                                           boolean isTruncated,
                                           String engineVersion,
                                           Throwable exception) {
    ImmutableMap.Builder<String, String> propertiesBuilder = new ImmutableMap.Builder<>();
    // getRunTime may return null, in which case duration is left out of the properties and a
    // warning is logged.
    Long duration = DynamicContext.getRunTime();
    if (duration != null) {
      propertiesBuilder.put("duration", duration.toString());
    } else {
      LOGGER.warn("Duration could not be calculated");
    }
    // The source format is always the XPORT mapping, "SasTransport", while output_format follows
    // type. DATASETS is the number of collected results, "0" if none arrived. Meta properties go
    // in last; a key clashing with one already put makes build() throw.
    propertiesBuilder.put(ValidationMetric.SOURCE_FORMAT.getName(), mapType(FileType.XPORT))
            .put("output_format", mapType(type))
            .put(ValidationMetric.IS_COMPLETE.getName(), String.valueOf(Segments.isComplete(exception)))
            .put("is_truncated", String.valueOf(isTruncated))
            .put(ValidationMetric.DATASETS.getName(), String.valueOf(results.size()))
            .putAll(Segments.getMetaProperties());
    return TrackMessage.builder(eventName)
            .userId(Segments.getUserId())
            .context(Segments.toContext())
            .properties(propertiesBuilder.build());
  }

  private static String mapType(FileType type) {
    // A null type throws NullPointerException from the switch.
    switch (type) {
      case DATASET_XML:
        return SourceOptions.StandardTypes.DatasetXml.name();
      case XPORT:
        return SourceOptions.StandardTypes.SasTransport.name();
      case EXCEL:
        // EXCEL becomes "Excel": the name is lowercased to "excel", then its first letter is
        // capitalized.
        return StringUtils.capitalize(type.name().toLowerCase());
      //Anything else is reported by its enum name.
      default:
        return type.name();
    }
  }

}
