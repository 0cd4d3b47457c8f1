/*
 * Converts a cell value to SAS-style integer counts. The value's text is parsed as a CDISC
 * date/time and turned into a java.time Temporal, then measured as seconds or days from
 * ValueConverter.SAS_EPOCH, or as seconds from midnight. Each method returns null when the value
 * does not parse or lacks the fields it needs, and JacksonHelpers relies on that null to keep the
 * original value.
 */
package net.sollatro.drawsome.datasets.datasetjson.jackson;

import java.time.DateTimeException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.time.temporal.Temporal;

import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.temporal.CdiscDateTime;
import net.sollatro.drawsome.data.ValueConverter;

public final class SasSupport {

  private SasSupport() { }

  @Nullable
  public static Long secondsSinceEpoch(@Nullable Object value) {

    Temporal temporal = toTemporal(value);

    if (temporal == null) {
      return null;
    }

    try {
      // A local date-time is pinned to UTC and a bare date is taken at midnight UTC, so zone-less
      // values can be measured in seconds; any other temporal is used as it is.
      if (temporal instanceof LocalDateTime) {
        LocalDateTime localDateTime = (LocalDateTime) temporal;
        temporal = OffsetDateTime.of(localDateTime, ZoneOffset.UTC);
      } else if (temporal instanceof LocalDate) {
        LocalDate localDate = (LocalDate) temporal;
        LocalDateTime localDateTime = localDate.atTime(LocalTime.MIDNIGHT);
        temporal = OffsetDateTime.of(localDateTime, ZoneOffset.UTC);
      }

      Duration duration = Duration.between(ValueConverter.SAS_EPOCH, temporal);
      return duration.getSeconds();
    } catch (DateTimeException exception) {
      return null;
    }
  }

  @Nullable
  public static Long daysSinceEpoch(@Nullable Object value) {

    Temporal temporal = toTemporal(value);

    if (temporal == null) {
      return null;
    }

    try {
      // LocalDate.from fails for a value with no date part, such as a bare time, which then yields
      // null.
      LocalDate date = LocalDate.from(temporal);
      return ChronoUnit.DAYS.between(ValueConverter.SAS_EPOCH.toLocalDate(), date);
    } catch (DateTimeException exception) {
      return null;
    }
  }

  @Nullable
  public static Long secondsSinceMidnight(@Nullable Object value) {

    Temporal temporal = toTemporal(value);

    if (temporal == null) {
      return null;
    }

    try {
      // LocalTime.from needs a time of day, so a date-only value yields null; a value parsing to
      // 01:00:30 gives 3630.
      LocalTime localTime = LocalTime.from(temporal);

      Duration duration = Duration.between(LocalTime.MIDNIGHT, localTime);
      return duration.getSeconds();
    } catch (DateTimeException exception) {
      return null;
    }
  }

  @Nullable
  private static Temporal toTemporal(@Nullable Object value) {

    String asText = ValueConverter.toString(value);
    CdiscDateTime parsed = CdiscDateTime.parse(asText);

    if (parsed == null) {
      return null;
    }

    return parsed.toTemporal(false, false);
  }
}
