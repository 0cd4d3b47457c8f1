/*
 * Immutable track message with the same shape as the screen message, except that the required
 * event replaces name. The constructor rejects null for type, messageId, timestamp and event, and
 * accepts null for the five optional fields. toString, equals and hashCode cover all nine fields
 * in declaration order and treat an optional null as equal only to null.
 */
package com.segment.analytics.messages;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Every field is final and is assigned exactly once, so instances can be shared without defensive
 * copies of the object itself.
 */
final class AutoValue_TrackMessage extends TrackMessage {

  private final Message.Type type;
  private final UUID messageId;
  private final Date timestamp;
  private final Map<String, ?> context;
  private final UUID anonymousId;
  private final String userId;
  private final Map<String, Object> integrations;
  private final String event;
  private final Map<String, ?> properties;

  /**
   * Checks run in parameter order, so the first null required argument decides the message: a null
   * messageId with a null event reports "Null messageId". The two maps are kept as the caller's
   * references, not copies.
   */
  AutoValue_TrackMessage(
      final Message.Type type,
      final UUID messageId,
      final Date timestamp,
      final Map<String, ?> context,
      final UUID anonymousId,
      final String userId,
      final Map<String, Object> integrations,
      final String event,
      final Map<String, ?> properties) {
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    if (messageId == null) {
      throw new NullPointerException("Null messageId");
    }
    this.messageId = messageId;
    if (timestamp == null) {
      throw new NullPointerException("Null timestamp");
    }
    this.timestamp = timestamp;
    // context, anonymousId, userId and integrations may be null. Their accessors return that null
    // unchanged.
    this.context = context;
    this.anonymousId = anonymousId;
    this.userId = userId;
    this.integrations = integrations;
    if (event == null) {
      throw new NullPointerException("Null event");
    }
    this.event = event;
    this.properties = properties;
  }

  @Override
  @Nonnull
  public Message.Type type() {
    return type;
  }

  @Override
  @Nonnull
  public UUID messageId() {
    return messageId;
  }

  @Override
  @Nonnull
  public Date timestamp() {
    return timestamp;
  }

  @Override
  @Nullable
  public Map<String, ?> context() {
    return context;
  }

  @Override
  @Nullable
  public UUID anonymousId() {
    return anonymousId;
  }

  @Override
  @Nullable
  public String userId() {
    return userId;
  }

  @Override
  @Nullable
  public Map<String, Object> integrations() {
    return integrations;
  }

  @Override
  public String event() {
    return event;
  }

  @Override
  @Nullable
  public Map<String, ?> properties() {
    return properties;
  }

  /**
   * Fields that are null appear as the text "null", so printing never fails on a missing optional
   * value.
   */
  @Override public String toString() {
    return "TrackMessage{"
        + "type=" + type() + ", "
        + "messageId=" + messageId() + ", "
        + "timestamp=" + timestamp() + ", "
        + "context=" + context() + ", "
        + "anonymousId=" + anonymousId() + ", "
        + "userId=" + userId() + ", "
        + "integrations=" + integrations() + ", "
        + "event=" + event() + ", "
        + "properties=" + properties()
        + "}";
  }

  /**
   * Accepts any TrackMessage, reading the other side only through accessors, so equality does not
   * depend on the concrete class. Required fields skip the null guard because construction already
   * ruled out null.
   */
  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TrackMessage) {
      TrackMessage that = (TrackMessage) o;
      return (this.type.equals(that.type()))
          && (this.messageId.equals(that.messageId()))
          && (this.timestamp.equals(that.timestamp()))
          && ((this.context == null) ? (that.context() == null) : this.context.equals(that.context()))
          && ((this.anonymousId == null) ? (that.anonymousId() == null) : this.anonymousId.equals(that.anonymousId()))
          && ((this.userId == null) ? (that.userId() == null) : this.userId.equals(that.userId()))
          && ((this.integrations == null) ? (that.integrations() == null) : this.integrations.equals(that.integrations()))
          && (this.event.equals(that.event()))
          && ((this.properties == null) ? (that.properties() == null) : this.properties.equals(that.properties()));
    }
    return false;
  }

  /**
   * Mixes each field in order by multiplying the running value by 1000003 and XORing in the field
   * hash. Overflow wraps as normal int arithmetic. Because equals compares the same nine fields,
   * equal messages give equal hashes.
   */
  @Override public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.type.hashCode();
    h *= 1000003;
    h ^= this.messageId.hashCode();
    h *= 1000003;
    h ^= this.timestamp.hashCode();
    h *= 1000003;
    // Optional fields that are null add 0, so two messages missing the same fields still hash
    // alike.
    h ^= (context == null) ? 0 : this.context.hashCode();
    h *= 1000003;
    h ^= (anonymousId == null) ? 0 : this.anonymousId.hashCode();
    h *= 1000003;
    h ^= (userId == null) ? 0 : this.userId.hashCode();
    h *= 1000003;
    h ^= (integrations == null) ? 0 : this.integrations.hashCode();
    h *= 1000003;
    h ^= this.event.hashCode();
    h *= 1000003;
    h ^= (properties == null) ? 0 : this.properties.hashCode();
    return h;
  }

}
