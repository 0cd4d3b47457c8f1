/*
 * Static helpers shared by the Jackson-based Dataset-JSON code: they build parsers and generators,
 * read tokens while turning end-of-input into an error, map scalar tokens to Java values, build
 * DatasetJsonException messages that carry the parser's line and column, and write optional fields
 * and record arrays. When reading, createTargetConverters builds one converter per column once per
 * document. applyConversions then rewrites each record's values in place using that list, so every
 * record must have exactly one value per column.
 */
package net.sollatro.drawsome.datasets.datasetjson.jackson;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonException;
import net.sollatro.drawsome.datasets.datasetjson.models.enums.DataType;
import net.sollatro.drawsome.datasets.datasetjson.models.v1_1.Column;
import net.sollatro.drawsome.datasets.datasetjson.models.v1_1.Document;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Provides helper methods for the Jackson implementation.
 */
public final class JacksonHelpers {

  private JacksonHelpers() { }

  @Nonnull
  public static JsonParser createJsonParser(@Nonnull InputStream inputStream) throws IOException {

    JsonFactory factory = new JsonFactory();

    JsonParser parser = factory.createParser(inputStream);
    // Closing the returned parser also closes the stream, because AUTO_CLOSE_SOURCE is enabled.
    parser.enable(JsonParser.Feature.AUTO_CLOSE_SOURCE);

    return parser;
  }

  @Nonnull
  public static JsonToken readNextToken(@Nonnull JsonParser parser) throws IOException {

    // Jackson returns null from nextToken at end of input; turning that into a malformed-document
    // error means callers never have to handle a null token.
    JsonToken token = parser.nextToken();

    if (token == null) {
      throw createMalformedException(parser, "Encountered an unexpected end-of-input.");
    }

    return token;
  }

  @Nullable
  public static Object getCurrentValue(@Nonnull JsonParser parser,
                                       @Nonnull JsonToken token) throws IOException {

    // Scalar tokens map to String, Integer or Long, Double or Boolean; a JSON null and structural
    // tokens (object or array bounds, field names) all yield null.
    switch (token) {
      case VALUE_STRING: {
        return parser.getValueAsString();
      }

      case VALUE_NUMBER_INT: {
        long longValue = parser.getValueAsLong();
        
        // Integers are narrowed to int only when the round trip is exact: 42 becomes Integer 42,
        // while 3000000000 casts to -1294967296, does not match, and stays a Long.
        int intValue = (int) longValue;
        if (intValue == longValue) {
          return intValue;
        }

        return longValue;
      }

      case VALUE_NUMBER_FLOAT: {
        return parser.getValueAsDouble();
      }

      case VALUE_TRUE: {
        return true;
      }

      case VALUE_FALSE: {
        return false;
      }

      default: {
        return null;
      }
    }
  }

  @Nonnull
  public static DatasetJsonException createMalformedException(@Nonnull JsonParser parser,
                                                              @Nonnull String message) {

    // The fixed prefix, the caller's message and the parser's current line and column are
    // concatenated with no separator before the location text.
    String invalidTokenMessage = getInvalidTokenMessage(parser);
    return new DatasetJsonException("The Dataset-JSON document is malformed. " + message
        + invalidTokenMessage);
  }

  @Nonnull
  public static DatasetJsonException createExpectedFieldNameException(@Nonnull JsonParser parser) {

    throw createMalformedException(parser, "Expected a field name.");
  }

  @Nonnull
  public static DatasetJsonException createNonScalarValueException(
      @Nonnull JsonParser parser,
      @Nonnull String parent,
      @Nullable String fieldName) {

    String message;

    // A null field name means the offending value sits directly inside the parent collection
    // rather than under a named field.
    if (fieldName == null) {
      message = "The values within " + parent + " should be simple values.";
    } else {
      message = "The " + parent + " " + fieldName + " field should be a simple value.";
    }

    return createMalformedException(parser, message);
  }

  @Nonnull
  public static DatasetJsonException createCorruptionDetectedException() {

    // Carries no location, because it is raised when reading resumes after an earlier failure, not
    // at a particular token.
    return new DatasetJsonException(
        "Attempting to read after detecting the Dataset-JSON document is malformed.");
  }

  @Nonnull
  public static String getInvalidTokenMessage(@Nonnull JsonParser parser) {

    JsonLocation location = parser.getCurrentLocation();
    return "Encountered an unknown token (Line: " + location.getLineNr()
        + ", Column: " + location.getColumnNr() + ").";
  }

  @Nonnull
  public static JsonGenerator createJsonGenerator(@Nonnull OutputStream outputStream) throws IOException {

    JsonFactory factory = new JsonFactory();

    // Output is always UTF-8, closing the generator closes the stream, and BigDecimal values are
    // written in plain notation without an exponent.
    JsonGenerator generator = factory.createGenerator(outputStream, JsonEncoding.UTF8);
    generator.enable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
    generator.enable(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN);

    return generator;
  }

  public static void putValue(@Nonnull ObjectNode node,
                              @Nonnull String fieldName,
                              @Nonnull JsonNode value) {

    // Empty field names and container nodes (objects and arrays) are dropped without error, so
    // only scalar values are copied.
    if (fieldName.isEmpty()) {
      return;
    }

    if (!value.isValueNode()) {
      return;
    }

    if (value.isNull()) {
      node.putNull(fieldName);
      return;
    }

    if (value.isTextual()) {
      node.put(fieldName, value.textValue());
      return;
    }

    if (value.isBoolean()) {
      node.put(fieldName, value.booleanValue());
      return;
    }

    // Each number keeps its Jackson number type: an INT stays an int, a FLOAT is widened to
    // double, and a BIG_DECIMAL keeps its full precision.
    switch (value.numberType()) {
      case INT: {
        node.put(fieldName, value.intValue());
        break;
      }

      case LONG: {
        node.put(fieldName, value.longValue());
        break;
      }

      case FLOAT:
      case DOUBLE: {
        node.put(fieldName, value.doubleValue());
        break;
      }

      case BIG_INTEGER: {
        node.put(fieldName, value.bigIntegerValue());
        break;
      }

      case BIG_DECIMAL: {
        node.put(fieldName, value.decimalValue());
        break;
      }
    }
  }

  public static void writeStringField(@Nonnull JsonGenerator generator,
                                      @Nonnull String fieldName,
                                      @Nullable String value) throws IOException {

    // A null value leaves the field out entirely rather than writing a JSON null; the Long and
    // Integer overloads below follow the same rule.
    if (value == null) {
      return;
    }

    generator.writeStringField(fieldName, value);
  }
  
  public static void writeLongField(@Nonnull JsonGenerator generator,
                                    @Nonnull String fieldName,
                                    @Nullable Long value) throws IOException {

    if (value == null) {
      return;
    }

    writeLongField(generator, fieldName, value.longValue());
  }

  public static void writeLongField(@Nonnull JsonGenerator generator,
                                    @Nonnull String fieldName,
                                    long value) throws IOException {

    generator.writeNumberField(fieldName, value);
  }
  
  public static void writeIntegerField(@Nonnull JsonGenerator generator,
                                       @Nonnull String fieldName,
                                       @Nullable Integer value) throws IOException {

    if (value == null) {
      return;
    }

    writeIntegerField(generator, fieldName, value.intValue());
  }
  
  public static void writeIntegerField(@Nonnull JsonGenerator generator,
                                       @Nonnull String fieldName,
                                       int value) throws IOException {

    generator.writeNumberField(fieldName, value);
  }
  
  public static void writeValues(@Nonnull JsonGenerator generator,
                                 @Nonnull NumberFormat numberFormatter,
                                 @Nonnull Object[] values) throws IOException {

    // Writes one record as a JSON array in value order. Numbers pass through the caller's
    // NumberFormat and are emitted raw, so the formatter alone decides their digits, while types
    // other than String, Boolean and Number are written as null.
    generator.writeStartArray();

    for (Object value : values) {
      if (value == null) {
        generator.writeNull();
      } else if (value instanceof String) {
        generator.writeString((String) value);
      } else if (value instanceof Boolean) {
        generator.writeBoolean((Boolean) value);
      } else if (value instanceof Number) {
        String formatted = numberFormatter.format(value);
        generator.writeRawValue(formatted);
      } else {
        generator.writeNull();
      }
    }

    generator.writeEndArray();
  }

  @Nullable
  public static List<UnaryOperator<Object>> createTargetConverters(@Nonnull Document document) {

    // Every column gets a converter, the identity when none applies, so list positions line up
    // with record value positions; if no column needs conversion, null is returned and
    // applyConversions does nothing.
    boolean isTargetConversionNeeded = false;

    List<UnaryOperator<Object>> converters = new ArrayList<>(document.getColumns().size());

    for (Column column : document.getColumns()) {
      UnaryOperator<Object> converter = createTargetConverter(column);

      if (converter == null) {
        converters.add(UnaryOperator.identity());
        continue;
      }

      converters.add(converter);
      isTargetConversionNeeded = true;
    }

    if (isTargetConversionNeeded) {
      return converters;
    }

    return null;
  }

  @Nullable
  private static UnaryOperator<Object> createTargetConverter(@Nonnull Column column) {

    // A converter is made only for columns whose target data type parses as integer and whose data
    // type is datetime, date or time, both compared case-insensitively; every other column gets
    // null.
    DataType targetDataType = DataType.parseIgnoreCase(column.getTargetDataType());
    if (targetDataType != DataType.INTEGER) {
      return null;
    }

    DataType dataType = DataType.parseIgnoreCase(column.getDataType());
    if (dataType == null) {
      return null;
    }

    switch (dataType) {
      case DATETIME: {
        // When the SAS conversion cannot parse a cell, defaultIfNull keeps the original value, so
        // unparseable cells pass through unchanged.
        return value -> ObjectUtils.defaultIfNull(SasSupport.secondsSinceEpoch(value), value);
      }

      case DATE: {
        return value -> ObjectUtils.defaultIfNull(SasSupport.daysSinceEpoch(value), value);
      }

      case TIME: {
        // For example, a time cell that parses as 01:00:30 becomes 3630.
        return value -> ObjectUtils.defaultIfNull(SasSupport.secondsSinceMidnight(value), value);
      }

      default: {
        return null;
      }
    }
  }

  public static void applyConversions(@Nonnull Object[] values,
                                      @Nullable List<UnaryOperator<Object>> converters) {

    if (converters == null) {
      return;
    }

    // A count mismatch throws before any value is touched; otherwise the array is overwritten
    // position by position.
    if (values.length != converters.size()) {
      throw new IllegalArgumentException("Provided a different number of converters than record values.");
    }

    for (int columnIndex = 0; columnIndex < values.length; columnIndex++) {
      UnaryOperator<Object> converter = converters.get(columnIndex);

      Object value = values[columnIndex];
      values[columnIndex] = converter.apply(value);
    }
  }
}
