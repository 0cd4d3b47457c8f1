/*
 * Finds the Dataset-JSON version by streaming JSON tokens through a small state machine instead of
 * loading the whole document. VersionDetectorWorker starts in RootState and keeps asking the
 * current State for the next one. Each state reads one or two tokens and returns itself, a child
 * state for a nested object or array, or its parent when its container closes. Only a
 * datasetJSONVersion field placed directly in a top-level object is honoured, and reading stops as
 * soon as it is parsed. Any failure is rethrown as DatasetJsonException.
 */
package net.sollatro.drawsome.datasets.datasetjson.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonException;
import net.sollatro.drawsome.datasets.datasetjson.ExtractedVersion;
import net.sollatro.drawsome.datasets.datasetjson.VersionDetector;
import net.sollatro.drawsome.io.PathSupport;
import net.sollatro.drawsome.models.Version;

import org.apache.commons.lang3.StringUtils;

public final class JacksonVersionDetector implements VersionDetector {

  /**
   * Extensions are matched case-insensitively, so data.JSONL also counts as newline-delimited.
   */
  @Nonnull
  private static final String[] NEWLINE_DELIMITED_FILE_EXTENSIONS = new String[] { "ndjson", "jsonl" };

  private static final String DATASET_JSON_VERSION_PROPERTY_NAME = "datasetJSONVersion";

  private JacksonVersionDetector() { }

  @Nonnull
  public static JacksonVersionDetector newInstance() {

    return new JacksonVersionDetector();
  }

  @Override
  @Nonnull
  public ExtractedVersion detectVersion(@Nonnull Path path) throws DatasetJsonException {

    Objects.requireNonNull(path);

    String extension = PathSupport.getExtension(path);
    boolean isNewlineDelimited = StringUtils.equalsAnyIgnoreCase(extension, NEWLINE_DELIMITED_FILE_EXTENSIONS);

    // try-with-resources closes the stream when detection ends, whether it succeeds or throws.
    try (InputStream inputStream = Files.newInputStream(path)) {
      return detectVersion(inputStream, isNewlineDelimited);
    } catch (DatasetJsonException | IOException exception) {
      throw new DatasetJsonException("Failed to determine the Dataset-JSON version.", exception);
    }
  }

  @Override
  @Nonnull
  public ExtractedVersion detectVersion(@Nonnull InputStream inputStream, boolean isNewlineDelimited) {

    Objects.requireNonNull(inputStream);

    try {
      JsonParser parser = JacksonHelpers.createJsonParser(inputStream);

      // Each call builds a new worker, so the detector object itself holds no per-read state
      // across calls.
      VersionDetectorWorker worker = new VersionDetectorWorker(parser, isNewlineDelimited);
      return worker.extractVersion();
    } catch (DatasetJsonException | IOException exception) {
      throw new DatasetJsonException("Failed to determine the Dataset-JSON version.", exception);
    }
  }

  private static final class VersionDetectorWorker {

    @Nonnull
    private final JsonParser parser;
    private final boolean newlineDelimited;

    @Nonnull
    private final RootState rootState = new RootState();

    /**
     * Current state: it starts at the root and becomes null once the version has been read.
     */
    @Nullable
    private State state = rootState;

    public VersionDetectorWorker(@Nonnull JsonParser parser, boolean isNewlineDelimited) {

      this.parser = parser;
      this.newlineDelimited = isNewlineDelimited;
    }

    public ExtractedVersion extractVersion() throws IOException {

      // For {"a":[1,{"b":2}],"datasetJSONVersion":"1.1"} the states run Root, Document,
      // IgnoredArray(a) for 1, IgnoredObject(a) for b:2, back to IgnoredArray, back to Document,
      // which reads and parses the version and returns null to end the loop.
      while (state != null) {
        state = state.next(parser);
      }

      @Nullable Version version = rootState.getVersion();

      if (version == null) {
        throw new DatasetJsonException("Could not determine the version of the Dataset-JSON file.");
      }

      return new ExtractedVersion(version, newlineDelimited);
    }
  }

  private static final class RootState implements State {

    /**
     * Set by DocumentState when the version field is found; the root outlives every child state,
     * so the worker can read the version after the loop.
     */
    @Nullable
    private Version version;

    @Nullable
    public Version getVersion() {
      return version;
    }

    public void setVersion(@Nullable Version version) {
      this.version = version;
    }

    @Nonnull
    @Override
    public State next(@Nonnull JsonParser parser) throws IOException {

      // The root is entered again when a top-level object closes without a version; the next token
      // must then start another object, as on the next line of a newline-delimited file, or
      // end-of-input raises an error.
      JsonToken token = JacksonHelpers.readNextToken(parser);

      if (token != JsonToken.START_OBJECT) {
        throw JacksonHelpers.createMalformedException(parser, "Expected a top-level object.");
      }

      return new DocumentState(this);
    }
  }

  private static final class DocumentState implements State {

    @Nonnull
    private final RootState parent;

    public DocumentState(@Nonnull RootState parent) {

      this.parent = parent;
    }

    @Nullable
    @Override
    public State next(@Nonnull JsonParser parser) throws IOException {

      JsonToken token = JacksonHelpers.readNextToken(parser);

      // Closing the top-level object without having found the version hands control back to the
      // root.
      if (token == JsonToken.END_OBJECT) {
        return parent;
      }

      if (token != JsonToken.FIELD_NAME) {
        throw JacksonHelpers.createMalformedException(parser, "Expected a field name.");
      }

      String fieldName = parser.getCurrentName();

      // The name match is case-sensitive, and only this level checks it; a datasetJSONVersion
      // inside a nested object is skipped like any other field.
      if (DATASET_JSON_VERSION_PROPERTY_NAME.equals(fieldName)) {
        token = JacksonHelpers.readNextToken(parser);

        // The version must be a JSON string; a number such as 1.1 is rejected rather than
        // converted.
        if (token != JsonToken.VALUE_STRING) {
          throw new DatasetJsonException("The Dataset-JSON version was not a string.");
        }

        String versionString = parser.getValueAsString();
        Version version = Version.parse(versionString);

        if (version == null) {
          throw new DatasetJsonException("The Dataset-JSON version was improperly formatted.");
        }

        parent.setVersion(version);

        // Returning null ends the worker's loop at once, so nothing after the version value is
        // read.
        return null;
      }

      token = JacksonHelpers.readNextToken(parser);

      // Other field values are skipped: a container gets an ignoring state that returns here when
      // it closes, and a scalar needs no further reading.
      if (token == JsonToken.START_OBJECT) {
        return new IgnoredObjectState(this, fieldName);
      }

      if (token == JsonToken.START_ARRAY) {
        return new IgnoredArrayState(this, fieldName);
      }

      if (token.isScalarValue()) {
        return this;
      }

      throw JacksonHelpers.createMalformedException(parser, "Expected a field value.");
    }
  }

  private static final class IgnoredObjectState implements State {

    /**
     * State to resume once this object closes: the document, another ignored object or an ignored
     * array.
     */
    @Nonnull
    private final State parentState;

    /**
     * Field name under which this object appeared, used only in error messages.
     */
    @Nonnull
    private final String name;

    public IgnoredObjectState(@Nonnull State parentState, @Nonnull String name) {

      this.parentState = parentState;
      this.name = name;
    }

    @Nonnull
    @Override
    public State next(@Nonnull JsonParser parser) throws IOException {

      JsonToken token = JacksonHelpers.readNextToken(parser);

      if (token == JsonToken.END_OBJECT) {
        return parentState;
      }

      if (token != JsonToken.FIELD_NAME) {
        throw JacksonHelpers.createExpectedFieldNameException(parser);
      }

      String fieldName = parser.getCurrentName();

      token = JacksonHelpers.readNextToken(parser);

      if (token == JsonToken.START_OBJECT) {
        return new IgnoredObjectState(this, fieldName);
      }

      if (token == JsonToken.START_ARRAY) {
        return new IgnoredArrayState(this, fieldName);
      }

      if (token.isScalarValue()) {
        return this;
      }

      throw JacksonHelpers.createNonScalarValueException(parser, name, fieldName);
    }
  }

  private static final class IgnoredArrayState implements State {

    @Nonnull
    private final State parentState;

    @Nonnull
    private final String name;

    public IgnoredArrayState(@Nonnull State parentState, @Nonnull String name) {

      this.parentState = parentState;
      this.name = name;
    }

    @Nonnull
    @Override
    public State next(@Nonnull JsonParser parser) throws IOException {

      JsonToken token = JacksonHelpers.readNextToken(parser);

      if (token == JsonToken.END_ARRAY) {
        return parentState;
      }

      if (token.isScalarValue()) {
        return this;
      }

      // Containers nested in an array take the array's own field name, so errors still point at
      // the enclosing named field.
      if (token == JsonToken.START_OBJECT) {
        return new IgnoredObjectState(this, name);
      }

      if (token == JsonToken.START_ARRAY) {
        return new IgnoredArrayState(this, name);
      }

      throw JacksonHelpers.createMalformedException(parser, "Unexpected array contents.");
    }
  }

  private interface State {

    /**
     * Reads as many tokens as needed and returns the state to run next, or null when detection is
     * finished.
     */
    @Nullable
    State next(@Nonnull JsonParser parser) throws IOException;
  }
}
