package net.sollatro.drawsome.excel;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

/**
 * A builder for an Excel cell.
 */
@SuppressWarnings("ConstantConditions")
public abstract class ExcelCellBuilder implements ExcelHyperlinkBuilderFactory {

  /**
   * Kept in the order added; entries cannot be null.
   */
  @Nonnull
  protected final List<Consumer<Object>> postProcessors = new ArrayList<>();

  /**
   * Formula and value are exclusive: setting either clears the other, except clearValue, which
   * leaves the formula.
   */
  @Nullable
  protected String formula;

  @Nullable
  protected Object value;

  @Nullable
  protected Function<ExcelStyleBuilderFactory, ExcelStyleBuilder> styleBuilder;

  @Nullable
  protected Function<ExcelHyperlinkBuilderFactory, ExcelHyperlinkBuilder> hyperlinkBuilder;

  protected ExcelCellBuilder() {
  }

  /**
   * Adds a post processing function.
   *
   * @param action The post processing function.
   * @return The cell builder.
   */
  @Nonnull
  public ExcelCellBuilder addPostProcessor(@Nonnull Consumer<Object> action) {
    Objects.requireNonNull(action);
    this.postProcessors.add(action);

    return this;
  }

  /**
   * Sets the cell formula.
   *
   * @param value The cell formula.
   * @return The cell builder.
   */
  @Nonnull
  public ExcelCellBuilder setFormula(@Nullable String value) {
    // Blank input becomes null, and one leading '=' is dropped: " =SUM(A1:A2) " becomes
    // "SUM(A1:A2)".
    value = StringSupport.stripToNull(value);
    this.formula = StringSupport.removeStart(value, "=");
    this.value = null;
    return this;
  }

  /**
   * Sets the cell hyperlink.
   *
   * @param builder The hyperlink builder. Setting it to null removes the hyperlink without affecting the cell formula, value, or style.
   * @return The cell builder.
   */
  @Nonnull
  public ExcelCellBuilder setHyperlink(@Nullable ExcelHyperlinkBuilder builder) {
    // Wrapped in a function that ignores the factory, so both overloads store the same form.
    this.hyperlinkBuilder = (builder == null) ? null : f -> builder;
    return this;
  }

  /**
   * Sets the cell hyperlink.
   *
   * @param builderFunction The hyperlink builder function. Setting it to null removes the hyperlink without affecting the cell formula, value, or style.
   * @return The cell builder.
   */
  @Nonnull
  public ExcelCellBuilder setHyperlink(@Nullable Function<ExcelHyperlinkBuilderFactory, ExcelHyperlinkBuilder> builderFunction) {
    this.hyperlinkBuilder = builderFunction;
    return this;
  }

  /**
   * Sets the cell value to a string.
   *
   * @param value The cell value.
   * @return The cell builder.
   */
  @Nonnull
  public ExcelCellBuilder setValue(@Nullable String value) {
    setValueInternal(value);
    return this;
  }

  /**
   * Sets the cell value to a number.
   *
   * @param value The cell value.
   * @return The cell builder.
   */
  @Nonnull
  public ExcelCellBuilder setValue(double value) {
    // Stored boxed as a Double.
    setValueInternal(value);
    return this;
  }

  /**
   * Sets the cell value to a boolean.
   *
   * @param value The cell value.
   * @return The cell builder.
   */
  @Nonnull
  public ExcelCellBuilder setValue(boolean value) {
    setValueInternal(value);
    return this;
  }

  /**
   * Sets the cell value to a date.
   *
   * @param value The cell value.
   * @return The cell builder.
   */
  @Nonnull
  public ExcelCellBuilder setValue(@Nullable LocalDateTime value) {
    // Converted to Date in the system default zone; a time inside a daylight-saving gap shifts
    // forward, e.g. 02:30 becomes 03:30.
    setValueInternal(toDate(value));
    return this;
  }

  private void setValueInternal(@Nullable Object value) {
    this.formula = null;
    this.value = value;
  }

  /**
   * Clears the current value.
   *
   * @return The cell builder.
   */
  @Nonnull
  public ExcelCellBuilder clearValue() {
    // Leaves any formula in place.
    this.value = null;
    return this;
  }

  /**
   * Sets the cell style.
   *
   * @param builder The style builder. Setting it to null removes the cell style.
   * @return The cell builder.
   */
  @Nonnull
  public ExcelCellBuilder setStyle(@Nullable ExcelStyleBuilder builder) {
    this.styleBuilder = (builder == null) ? null : f -> builder;
    return this;
  }

  /**
   * Sets the cell style.
   *
   * @param builderFunction The style builder function.
   * @return The cell builder.
   */
  @Nonnull
  public ExcelCellBuilder setStyle(@Nonnull Function<ExcelStyleBuilderFactory, ExcelStyleBuilder> builderFunction) {
    Objects.requireNonNull(builderFunction);
    this.styleBuilder = builderFunction;
    return this;
  }

  /**
   * Converts an instant to date.
   *
   * @param value The instant.
   * @return The date.
   */
  @Nonnull
  protected static Date toDate(@Nonnull Instant value) {
    return Date.from(value);
  }

  /**
   * Converts a LocalDate to date, at the start of the day in the system default zone.
   *
   * @param value The LocalDate.
   * @return The date.
   */
  @Nonnull
  protected static Date toDate(@Nonnull LocalDate value) {
    // Midnight in the system default zone, so the same date maps to different instants on machines
    // in different zones.
    return toDate(value.atStartOfDay().atZone(ZoneId.systemDefault()));
  }

  /**
   * Converts a LocalDateTime to date, in the system default zone.
   *
   * @param value The LocalDateTime.
   * @return The date, or null if the value is null.
   */
  @Nullable
  protected static Date toDate(@Nullable LocalDateTime value) {
    return (value == null) ? null : toDate(value.atZone(ZoneId.systemDefault()));
  }

  /**
   * Converts an OffsetDateTime to date.
   *
   * @param value The OffsetDateTime.
   * @return The date.
   */
  @Nonnull
  protected static Date toDate(@Nonnull OffsetDateTime value) {
    return Date.from(value.toInstant());
  }

  /**
   * Converts a ZonedDateTime to date.
   *
   * @param value The ZonedDateTime.
   * @return The date.
   */
  @Nonnull
  protected static Date toDate(@Nonnull ZonedDateTime value) {
    return Date.from(value.toInstant());
  }

  /**
   * Sets the cell value.
   *
   * @param value The cell value.
   * @return The cell builder.
   */
  @Nonnull
  public ExcelCellBuilder setValue(@Nullable Object value) {
    // remove the formula
    if (this.formula != null) {
      this.formula = null;
    }

    // figure out the conversion path
    if (value == null) {
      // The formula was cleared above, so null leaves neither formula nor value, unlike clearValue
      // alone.
      return clearValue();
    }

    if (value instanceof String) {
      return setValue((String) value);
    }

    if (value instanceof Number) {
      // Every Number becomes a double; longs above 2^53 lose precision, e.g. 9007199254740993
      // becomes 9007199254740992.
      return setValue(((Number) value).doubleValue());
    }

    if (value instanceof Boolean) {
      return setValue(((Boolean) value).booleanValue());
    }

    // Date and java.time values are stored as given; unlike setValue(LocalDateTime), a
    // LocalDateTime here is not converted to Date.
    if (value instanceof Date) {
      setValueInternal(value);
      return this;
    }

    if (value instanceof Instant) {
      setValueInternal(value);
      return this;
    }

    if (value instanceof LocalDate) {
      setValueInternal(value);
      return this;
    }

    if (value instanceof LocalDateTime) {
      setValueInternal(value);
      return this;
    }

    if (value instanceof OffsetDateTime) {
      setValueInternal(value);
      return this;
    }

    if (value instanceof ZonedDateTime) {
      setValueInternal(value);
      return this;
    }

    // Any other type, such as a Character, clears the value.
    return clearValue();
  }

}
