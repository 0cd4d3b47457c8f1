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
 * Collection of helper utilities for Jackson and Dataset-JSON use cases.
 */
public final class JacksonHelpers {
    private JacksonHelpers() {
    }

    @Nonnull
    public static JsonParser createJsonParser(@Nonnull final InputStream inputStream)
            throws IOException {
        final JsonFactory factory = new JsonFactory();
        final JsonParser parser = factory.createParser(inputStream);
        // Closing the parser also closes the stream, so the caller hands ownership of the stream
        // to the parser.
        parser.enable(JsonParser.Feature.AUTO_CLOSE_SOURCE);

        return parser;
    }

    /**
     * Reads the next token in a JSON document.
     *
     * <p>The token will not be null (i.e., there shouldn't be "end of input" before the
     * document has finished parsing).</p>
     *
     * @param parser The {@link JsonParser} being used for reading the Dataset-JSON file.
     * @return The next non-null token.
     * @throws IOException If a read error occurs while reading and parsing the token.
     */
    @Nonnull
    public static JsonToken readNextToken(@Nonnull final JsonParser parser)
            throws IOException {
        // Jackson signals end of input with null; inside a document that always means truncated
        // JSON.
        final JsonToken token = parser.nextToken();

        if (token == null) {
            throw createMalformedException(parser, "Encountered an unexpected end-of-input.");
        }

        return token;
    }

    /**
     * Gets the current value encoded by the parser.
     *
     * @param parser The {@link JsonParser} being used for reading the Dataset-JSON file.
     * @param token  The current token of the parser.
     * @return The scalar value of the token, or {@code null} for non-scalar or null tokens.
     * @throws IOException See {@link JsonParser#getValueAsLong()} and {@link
     *                     JsonParser#getValueAsDouble()}.
     */
    @Nullable
    public static Object getCurrentValue(@Nonnull final JsonParser parser,
                                         @Nonnull final JsonToken token) throws IOException {
        switch (token) {
            case VALUE_STRING:
                return parser.getValueAsString();
            case VALUE_NUMBER_INT: {
                final long longValue = parser.getValueAsLong();
                // Narrows to Integer when the value fits; 42 yields an Integer, 3000000000 a Long.
                final int intValue = (int) longValue;

                if (intValue == longValue) {
                    return intValue;
                }

                return longValue;
            }
            case VALUE_NUMBER_FLOAT:
                // Decimal text is read as double, so digits beyond double precision are rounded.
                return parser.getValueAsDouble();
            case VALUE_TRUE:
                return true;
            case VALUE_FALSE:
                return false;
            // Object/array delimiters, field names and JSON null all return null, so callers
            // cannot tell non-scalar tokens from null here.
            default:
                return null;
        }
    }

    /**
     * Creates a Dataset-JSON exception object that informs the user how the JSON document is
     * malformed and where the text cannot be parsed.
     *
     * @param parser  The {@link JsonParser} being used for reading the Dataset-JSON file.
     * @param message The error message to report to the user.
     * @return The {@link DatasetJsonException} to be thrown.
     */
    @Nonnull
    public static DatasetJsonException createMalformedException(
            @Nonnull final JsonParser parser, @Nonnull final String message) {
        final String positionMessage = getInvalidTokenMessage(parser);
        return new DatasetJsonException(
                "The Dataset-JSON document is malformed. " + message + positionMessage);
    }

    @Nonnull
    public static DatasetJsonException createExpectedFieldNameException(
            @Nonnull final JsonParser parser) {
        // This throws the exception itself; the return type only lets callers write it inside a
        // throw statement.
        throw createMalformedException(parser, "Expected a field name.");
    }

    @Nonnull
    public static DatasetJsonException createNonScalarValueException(
            @Nonnull final JsonParser parser,
            @Nonnull final String parent,
            @Nullable final String fieldName) {
        final String message;

        if (fieldName == null) {
            message = "The values within " + parent + " should be simple values.";
        } else {
            message = "The " + parent + " " + fieldName + " field should be a simple value.";
        }

        return createMalformedException(parser, message);
    }

    /**
     * Creates a Dataset-JSON exception object indicating an attempt to read after the document
     * was found to be malformed.
     *
     * @return The corruption {@link DatasetJsonException} to be thrown.
     */
    @Nonnull
    public static DatasetJsonException createCorruptionDetectedException() {
        return new DatasetJsonException(
                "Attempting to read after detecting the Dataset-JSON document is malformed.");
    }

    /**
     * Creates a message indicating the approximate location of an invalid token by using the
     * current line and column number.
     *
     * @param parser The {@link JsonParser} being used for reading the Dataset-JSON file.
     * @return The approximate location of the invalid token.
     */
    @Nonnull
    public static String getInvalidTokenMessage(@Nonnull final JsonParser parser) {
        // The location is where the parser currently stands, which may be after the offending
        // text, so the position is approximate.
        final JsonLocation location = parser.getCurrentLocation();

        return "Encountered an unknown token (Line: " + location.getLineNr() + ", Column: "
                + location.getColumnNr() + ").";
    }

    @Nonnull
    public static JsonGenerator createJsonGenerator(@Nonnull final OutputStream outputStream)
            throws IOException {
        final JsonFactory factory = new JsonFactory();
        final JsonGenerator generator = factory.createGenerator(outputStream, JsonEncoding.UTF8);
        // Closing the generator also closes the output stream.
        generator.enable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
        // BigDecimal values are written without an exponent; for example, 1E+3 is written as 1000.
        generator.enable(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN);

        return generator;
    }

    public static void putValue(@Nonnull final ObjectNode node,
                                @Nonnull final String fieldName,
                                @Nonnull final JsonNode value) {
        // Empty field names and non-value nodes (objects, arrays, missing) are silently skipped.
        if (fieldName.isEmpty() || !value.isValueNode()) {
            return;
        }

        if (value.isNull()) {
            node.putNull(fieldName);
        } else if (value.isTextual()) {
            node.put(fieldName, value.textValue());
        } else if (value.isBoolean()) {
            node.put(fieldName, value.booleanValue());
        } else {
            // The node's own numeric width is kept, so longs and big numbers are not narrowed to
            // int or double.
            switch (value.numberType()) {
                case INT:
                    node.put(fieldName, value.intValue());
                    break;
                case LONG:
                    node.put(fieldName, value.longValue());
                    break;
                case FLOAT:
                case DOUBLE:
                    node.put(fieldName, value.doubleValue());
                    break;
                case BIG_INTEGER:
                    node.put(fieldName, value.bigIntegerValue());
                    break;
                case BIG_DECIMAL:
                    node.put(fieldName, value.decimalValue());
                    break;
                default:
                    break;
            }
        }
    }

    public static void writeStringField(@Nonnull final JsonGenerator generator,
                                        @Nonnull final String fieldName,
                                        @Nullable final String value) throws IOException {
        if (value == null) {
            return;
        }

        generator.writeStringField(fieldName, value);
    }

    /**
     * Unlike writeStringField, a null value still writes the field with an explicit JSON null.
     */
    public static void writeNullableStringField(@Nonnull final JsonGenerator generator,
                                                @Nonnull final String fieldName,
                                                @Nullable final String value) throws IOException {
        if (value == null) {
            generator.writeFieldName(fieldName);
            generator.writeNull();
        } else {
            generator.writeStringField(fieldName, value);
        }
    }

    public static void writeLongField(@Nonnull final JsonGenerator generator,
                                      @Nonnull final String fieldName,
                                      @Nullable final Long value) throws IOException {
        if (value == null) {
            return;
        }

        writeLongField(generator, fieldName, value.longValue());
    }

    public static void writeLongField(@Nonnull final JsonGenerator generator,
                                      @Nonnull final String fieldName,
                                      final long value) throws IOException {
        generator.writeNumberField(fieldName, value);
    }

    public static void writeIntegerField(@Nonnull final JsonGenerator generator,
                                         @Nonnull final String fieldName,
                                         @Nullable final Integer value) throws IOException {
        if (value == null) {
            return;
        }

        writeIntegerField(generator, fieldName, value.intValue());
    }

    public static void writeIntegerField(@Nonnull final JsonGenerator generator,
                                         @Nonnull final String fieldName,
                                         final int value) throws IOException {
        generator.writeNumberField(fieldName, value);
    }

    /**
     * Writes one JSON array whose elements follow the order of values.
     */
    public static void writeValues(@Nonnull final JsonGenerator generator,
                                   @Nonnull final NumberFormat numberFormatter,
                                   @Nonnull final Object[] values) throws IOException {
        generator.writeStartArray();

        for (final Object value : values) {
            if (value == null) {
                generator.writeNull();
            } else if (value instanceof String) {
                generator.writeString((String) value);
            } else if (value instanceof Boolean) {
                generator.writeBoolean((Boolean) value);
            } else if (value instanceof Number) {
                // Numbers are written as raw text produced by the supplied formatter.
                final String formatted = numberFormatter.format(value);
                // Raw output is neither quoted nor checked. The formatter must emit valid JSON
                // numbers, with no grouping separators, decimal commas, or text such as NaN.
                generator.writeRawValue(formatted);
            } else {
                // Unsupported value types are written as null.
                generator.writeNull();
            }
        }

        generator.writeEndArray();
    }

    /**
     * Null when no column needs conversion, letting applyConversions skip the record entirely.
     * Otherwise there is one converter per column, in column order.
     */
    @Nullable
    public static List<UnaryOperator<Object>> createTargetConverters(@Nonnull final Document document) {
        boolean isTargetConversionNeeded = false;
        final List<UnaryOperator<Object>> converters = new ArrayList<>(document.getColumns().size());

        for (final Column column : document.getColumns()) {
            final UnaryOperator<Object> converter = createTargetConverter(column);

            if (converter == null) {
                // Identity placeholders keep converter indices aligned with column indices.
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
    private static UnaryOperator<Object> createTargetConverter(@Nonnull final Column column) {
        // Conversion applies only to columns whose target type is integer and whose data type is
        // date, datetime or time.
        final DataType targetDataType = DataType.parseIgnoreCase(column.getTargetDataType());

        if (targetDataType != DataType.INTEGER) {
            return null;
        }

        final DataType dataType = DataType.parseIgnoreCase(column.getDataType());

        if (dataType == null) {
            return null;
        }

        switch (dataType) {
            case DATETIME:
                // If SasSupport returns null, the original value is passed through unchanged.
                return value -> ObjectUtils.getIfNull(SasSupport.secondsSinceEpoch(value), value);
            case DATE:
                return value -> ObjectUtils.getIfNull(SasSupport.daysSinceEpoch(value), value);
            case TIME:
                return value -> ObjectUtils.getIfNull(SasSupport.secondsSinceMidnight(value), value);
            default:
                return null;
        }
    }

    public static void applyConversions(@Nonnull final Object[] values,
                                        @Nullable final List<UnaryOperator<Object>> converters) {
        if (converters == null) {
            return;
        }

        // Converters are matched to values by index, so the counts must agree.
        if (values.length != converters.size()) {
            throw new IllegalArgumentException(
                    "Provided a different number of converters than record values.");
        }

        for (int columnIndex = 0; columnIndex < values.length; columnIndex++) {
            final UnaryOperator<Object> converter = converters.get(columnIndex);
            final Object value = values[columnIndex];

            // Values are replaced in place in the caller's array.
            values[columnIndex] = converter.apply(value);
        }
    }
}
