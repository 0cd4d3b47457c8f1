/*
 * Reads a Dataset-JSON document from a stream as a pull parser. The header fields, source system
 * and column definitions are built into a Document, and the rows array is then walked one record
 * per call. Parsing runs through a chain of small State objects: each consumes a few Jackson
 * tokens in next() and returns the state that comes next, which may be itself, a child or its
 * parent. readMetadata() drives the chain until the rows array opens, and read() steps it until a
 * completed row or the end of the top-level object. read() runs the same metadata step first, so
 * calling readMetadata() is optional. A DatasetJsonException from the content marks the reader
 * corrupt, and later readMetadata() and read() calls then fail at once.
 */
package net.sollatro.drawsome.datasets.datasetjson.jackson.v1_1;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonException;
import net.sollatro.drawsome.datasets.datasetjson.models.v1_1.Column;
import net.sollatro.drawsome.datasets.datasetjson.models.v1_1.Document;
import net.sollatro.drawsome.datasets.datasetjson.models.v1_1.SourceSystem;
import net.sollatro.drawsome.datasets.datasetjson.v1_1.DatasetJsonReader;
import net.sollatro.drawsome.utils.TransferableOwnership;

import static net.sollatro.drawsome.datasets.datasetjson.jackson.JacksonHelpers.applyConversions;
import static net.sollatro.drawsome.datasets.datasetjson.jackson.JacksonHelpers.createCorruptionDetectedException;
import static net.sollatro.drawsome.datasets.datasetjson.jackson.JacksonHelpers.createJsonParser;
import static net.sollatro.drawsome.datasets.datasetjson.jackson.JacksonHelpers.createMalformedException;
import static net.sollatro.drawsome.datasets.datasetjson.jackson.JacksonHelpers.createNonScalarValueException;
import static net.sollatro.drawsome.datasets.datasetjson.jackson.JacksonHelpers.createTargetConverters;
import static net.sollatro.drawsome.datasets.datasetjson.jackson.JacksonHelpers.getCurrentValue;
import static net.sollatro.drawsome.datasets.datasetjson.jackson.JacksonHelpers.readNextToken;

/**
 * An implementation of {@link DatasetJsonReader} using the Jackson parser.
 * 
 */
public final class JacksonDatasetJsonReader implements DatasetJsonReader
{
    @Nonnull
    private final JsonParser parser;
    private final boolean targetConversionEnabled;
    
    /**
     * Kept in its own field so that the Document it creates can still be fetched after the chain
     * has moved past the root.
     */
    @Nonnull
    private final RootState rootState = new RootState();
    /**
     * The current position in the parse. It starts at the root and is replaced by the return value
     * of each State.next call.
     */
    @Nonnull
    private State state = rootState;
    
    /**
     * Set once metadata parsing reaches the rows array. It stays null before that and when header
     * parsing fails.
     */
    @Nullable
    private Document document;
    
    /**
     * Built from the document's columns only when target conversion is enabled. Otherwise it stays
     * null and is passed to applyConversions as null.
     */
    @Nullable
    private List<UnaryOperator<Object>> targetConversions;
    /**
     * Number of columns declared in the metadata, and the length of every returned record. It is
     * -1 until the metadata has been read.
     */
    private int columnCount = -1;
    
    /**
     * Values of the last record returned by read(). It is set back to null once the rows run out.
     */
    @Nullable
    private Object[] current;
    
    /**
     * Counts the records that read() has returned, so it is 1 after the first record.
     */
    private long recordNumber;
    
    /**
     * Set when a DatasetJsonException escapes the parse, because the state chain may then be left
     * partway through a value. I/O failures do not set it.
     */
    private boolean corrupt;
    
    private JacksonDatasetJsonReader(
        @Nonnull JsonParser parser,
        @Nonnull DatasetJsonReaderOptions options
    )
    {
        this.parser = parser;
        this.targetConversionEnabled = options.isTargetConversionEnabled();
    }
    
    /**
     * Creates a new {@link JacksonDatasetJsonReader} reading from the file at
     * the specified path using the default reader options.
     * 
     * @param path
     *            The path to the file.
     * @return The created {@link JacksonDatasetJsonReader}.
     * @throws NullPointerException
     *             If the specified path is null.
     * @throws DatasetJsonException
     *             If an I/O exception occurs while opening the file.
     */
    @Nonnull
    public static JacksonDatasetJsonReader newInstance(@Nonnull Path path)
        throws DatasetJsonException
    {
        return newInstance(path, null);
    }
    
    /**
     * Creates a new {@link JacksonDatasetJsonReader} reading from the file at
     * the specified path using the specified options.
     * 
     * @param path
     *            The path to the file.
     * @param options
     *            The reader options.
     * @return The created {@link JacksonDatasetJsonReader}.
     * @throws NullPointerException
     *             If the specified path is null.
     * @throws DatasetJsonException
     *             If an I/O exception occurs while opening the file.
     */
    @Nonnull
    public static JacksonDatasetJsonReader newInstance(
        @Nonnull Path path,
        @Nullable DatasetJsonReaderOptions options
    )
        throws DatasetJsonException
    {
        // Checked before the file is opened, so a null path fails with NullPointerException
        // instead of being wrapped by the catch-all handler below.
        Objects.requireNonNull(path);
        
        try (
            var inputStream =
                new TransferableOwnership<>(Files.newInputStream(path))
        )
        {
            // transfer() runs only after the reader exists. If building the reader fails, the try
            // block closes the stream without handing it over.
            var reader = newInstance(inputStream.get(), options);
            inputStream.transfer();
            return reader;
        }
        catch (DatasetJsonException ex)
        {
            // Rethrown as is, so the generic handler below does not wrap reader creation errors a
            // second time.
            throw ex;
        }
        catch (Exception ex)
        {
            // Covers failures from Files.newInputStream and from closing the ownership wrapper.
            throw new DatasetJsonException(
                "Failed to open the Dataset-JSON document.",
                ex
            );
        }
    }
    
    /**
     * Creates a new {@link JacksonDatasetJsonReader} reading from the specified
     * input stream using the default reader options.
     * 
     * <p>Closing the returned {@link JacksonDatasetJsonReader} instance will
     * also close the provided {@link InputStream}.
     * 
     * @param inputStream
     *            The input stream to be read.
     * @return The created {@link JacksonDatasetJsonReader}.
     * @throws NullPointerException
     *             If the specified input stream is null.
     * @throws DatasetJsonException
     *             If an I/O exception occurs while reading from the input
     *             stream.
     */
    @Nonnull
    public static JacksonDatasetJsonReader newInstance(
        @Nonnull InputStream inputStream
    )
        throws DatasetJsonException
    {
        return newInstance(inputStream, null);
    }
    
    /**
     * Creates a new {@link JacksonDatasetJsonReader} reading from the specified
     * input stream using the specified options.
     * 
     * <p>Closing the returned {@link JacksonDatasetJsonReader} instance will
     * also close the provided {@link InputStream}.
     * 
     * @param inputStream
     *            The input stream to be read.
     * @param options
     *            The reader options.
     * @return The created {@link JacksonDatasetJsonReader}.
     * @throws NullPointerException
     *             If the specified input stream is null.
     * @throws DatasetJsonException
     *             If an I/O exception occurs while reading from the input
     *             stream.
     */
    @Nonnull
    public static JacksonDatasetJsonReader newInstance(
        @Nonnull InputStream inputStream,
        @Nullable DatasetJsonReaderOptions options
    )
        throws DatasetJsonException
    {
        Objects.requireNonNull(inputStream);
        // A null options argument means default options, built fresh for this reader.
        if (options == null)
            options = DatasetJsonReaderOptions.builder().build();
        try
        {
            // The constructor reads no tokens. Parsing starts with the first readMetadata() or
            // read() call.
            var parser = createJsonParser(inputStream);
            return new JacksonDatasetJsonReader(parser, options);
        }
        catch (IOException ex)
        {
            throw new DatasetJsonException(
                "Failed to open the Dataset-JSON document.",
                ex
            );
        }
    }
    
    @Override
    @Nullable
    public Document getDocument()
    {
        return document;
    }
    
    @Override
    public boolean readMetadata()
        throws DatasetJsonException
    {
        // Checked on every call because a malformed parse leaves the state chain at an unknown
        // token.
        if (corrupt)
            throw createCorruptionDetectedException();
        return parseMetadata();
    }
    
    private boolean parseMetadata()
    {
        // Once the document is set, later calls return true without touching the parser, which
        // lets read() call this on every record.
        if (document != null)
            return true;
        // With no document and the state past the root, an earlier call stopped partway through
        // the header on an I/O error. The chain cannot be restarted, so this reports no metadata.
        if (!(state instanceof RootState))
            return false;
        
        try
        {
            // Steps through the header fields, source system and columns up to the rows array.
            // Fields placed after rows are reached later, during read(). A top-level object that
            // closes without a rows field sends the chain back to RootState, which then requires
            // another top-level object.
            while (!(state instanceof RowsState))
                state = state.next(parser);
            
            document = rootState.getDocument();
            if (document == null)
                return false;
            
            // Cached because read() pads or cuts every row to this width.
            columnCount = document.getColumns().size();
            if (targetConversionEnabled)
                targetConversions = createTargetConverters(document);
            return true;
        }
        catch (DatasetJsonException ex)
        {
            // Malformed content leaves the parser at an unknown point, so the reader is marked
            // corrupt. The IOException handler below wraps the error without doing so.
            corrupt = true;
            throw ex;
        }
        catch (IOException ex)
        {
            throw new DatasetJsonException(
                "Failed to read the Dataset-JSON metadata.",
                ex
            );
        }
    }
    
    @Override
    public boolean read()
        throws DatasetJsonException
    {
        if (corrupt)
            throw createCorruptionDetectedException();
        // parseMetadata() parses the header on the first call. A RootState after the metadata
        // means the top-level object has closed, and stepping it again would require a second
        // document, so the rows are over.
        if (!parseMetadata() || state instanceof RootState)
            return false;
        
        try
        {
            boolean isDone = false;
            // Steps until a terminal state: FoundState for a completed row, or RootState once the
            // rows array and any trailing fields are consumed. Trailing scalar fields, or a source
            // system object after rows, are stored into the same Document during this loop.
            while (!isDone)
            {
                state = state.next(parser);
                isDone = state.isRecordTerminal();
            }
            
            // Reaching RootState instead of a row means there are no more records.
            if (!(state instanceof FoundState))
            {
                current = null;
                return false;
            }
            
            var foundState = (FoundState) state;
            var workingCurrent = foundState.getValues();
            // Arrays.copyOf pads with nulls or truncates, so the caller always gets exactly
            // columnCount values.
            if (workingCurrent.length != columnCount)
                workingCurrent = Arrays.copyOf(workingCurrent, columnCount);
            // Conversions run in place on the row's own array. Each row comes from a new RowState
            // with a fresh array, so a record already returned is not overwritten.
            applyConversions(workingCurrent, targetConversions);
            
            current = workingCurrent;
            // Incremented only after a row has been fully built and converted.
            ++recordNumber;
            return true;
        }
        catch (DatasetJsonException ex)
        {
            corrupt = true;
            throw ex;
        }
        catch (IOException ex)
        {
            throw new DatasetJsonException(
                "Failed to read the next Dataset-JSON record.",
                ex
            );
        }
    }
    
    @Override
    @Nullable
    public Object[] getCurrent()
    {
        return current;
    }
    
    @Override
    public void close()
        throws DatasetJsonException
    {
        try
        {
            // State, document and current are left as they are, so getDocument() and getCurrent()
            // still return their last values after close.
            parser.close();
        }
        catch (IOException ex)
        {
            throw new DatasetJsonException(
                "Failed to close the Dataset-JSON reader."
            );
        }
    }
    
    @Override
    public long getRecordNumber()
    {
        return recordNumber;
    }
    
    /**
     * One step of the parse. next() consumes the tokens for one position and returns the state to
     * continue from.
     */
    private interface State
    {
        @Nonnull
        State next(@Nonnull JsonParser parser)
            throws IOException;
        
        /**
         * True for the states at which read() stops, a completed row or the root.
         */
        boolean isRecordTerminal();
    }
    
    /**
     * Start of the chain and holder of the Document being built. The chain returns here when the
     * top-level object closes.
     */
    private static final class RootState implements State
    {
        @Nullable
        private Document document;
        
        public @Nullable Document getDocument()
        {
            return document;
        }
        
        @Override
        public @Nonnull State next(@Nonnull JsonParser parser)
            throws IOException
        {
            var token = readNextToken(parser);
            if (token != JsonToken.START_OBJECT)
            {
                throw createMalformedException(
                    parser,
                    "A top-level object was expected."
                );
            }
            
            // A new Document is made for each top-level object, so the field always refers to the
            // latest one.
            document = new Document();
            return new DocumentState(this, document);
        }
        
        @Override
        public boolean isRecordTerminal()
        {
            return true;
        }
    }
    
    /**
     * Handles one field of the top-level object per call. Nested objects and arrays go to child
     * states, which return here when they close.
     */
    private static final class DocumentState implements State
    {
        @Nonnull
        private final RootState parent;
        @Nonnull
        private final Document document;
        /**
         * Set by ColumnsState when the columns array closes, so that rows are sized from a
         * complete column list.
         */
        private boolean schemaRead;
        
        public DocumentState(
            @Nonnull RootState parent,
            @Nonnull Document document
        )
        {
            this.parent = parent;
            this.document = document;
        }
        
        public void markSchemaRead()
        {
            schemaRead = true;
        }
        
        @Override
        public @Nonnull State next(@Nonnull JsonParser parser)
            throws IOException
        {
            var token = readNextToken(parser);
            // Closing the top-level object returns to the root, which read() treats as the end of
            // the records.
            if (token == JsonToken.END_OBJECT)
                return parent;
            if (token != JsonToken.FIELD_NAME)
            {
                throw createMalformedException(
                    parser,
                    "Expected only fields under the top-level document object."
                );
            }
            var fieldName = parser.getCurrentName();
            
            // Known container fields get a child state. Any other field must hold a scalar and is
            // stored by name on the Document, so "label": "Demographics" becomes a setObject call
            // with that name and value.
            switch (fieldName)
            {
                case "sourceSystem":
                    token = readNextToken(parser);
                    if (token != JsonToken.START_OBJECT)
                    {
                        throw createMalformedException(
                            parser,
                            "The source system field should be an object."
                        );
                    }
                    
                    var sourceSystem = new SourceSystem();
                    document.setSourceSystem(sourceSystem);
                    return new SourceSystemState(this, sourceSystem);
                
                case "columns":
                    token = readNextToken(parser);
                    if (token != JsonToken.START_ARRAY)
                    {
                        throw createMalformedException(
                            parser,
                            "The columns field should be an array of objects."
                        );
                    }
                    return new ColumnsState(this, document);
                
                case "rows":
                    // Rows are sized from the column list, so they are refused unless the columns
                    // array came first. A file that lists columns after rows cannot be streamed.
                    if (!schemaRead)
                    {
                        var message =
                            "Encountered the rows field prior to the columns "
                                + "field. Refusing to process the file.";
                        throw new DatasetJsonException(message);
                    }
                    
                    token = readNextToken(parser);
                    if (token != JsonToken.START_ARRAY)
                    {
                        throw createMalformedException(
                            parser,
                            "The rows field should an array of arrays."
                        );
                    }
                    // The row width is fixed here, and every RowState allocates this many slots.
                    var columnCount = document.getColumns().size();
                    return new RowsState(this, columnCount);
                
                default:
                    token = readNextToken(parser);
                    // An unknown field holding an object or array is rejected, not skipped.
                    if (!token.isScalarValue())
                    {
                        throw createNonScalarValueException(
                            parser,
                            "top-level document",
                            fieldName
                        );
                    }
                    document.setObject(
                        fieldName,
                        getCurrentValue(parser, token)
                    );
                    return this;
            }
        }
        
        @Override
        public boolean isRecordTerminal()
        {
            return false;
        }
    }
    
    /**
     * Reads the scalar fields of the sourceSystem object into the SourceSystem already attached to
     * the Document. It returns itself until the object closes.
     */
    private static final class SourceSystemState implements State
    {
        @Nonnull
        private final State parent;
        @Nonnull
        private final SourceSystem sourceSystem;
        
        public SourceSystemState(
            @Nonnull State parent,
            @Nonnull SourceSystem sourceSystem
        )
        {
            this.parent = parent;
            this.sourceSystem = sourceSystem;
        }
        
        @Override
        public @Nonnull State next(@Nonnull JsonParser parser)
            throws IOException
        {
            var token = readNextToken(parser);
            if (token == JsonToken.END_OBJECT)
                return parent;
            if (token != JsonToken.FIELD_NAME)
            {
                throw createMalformedException(
                    parser,
                    "Only fields should appear under the source system object."
                );
            }
            var fieldName = parser.getCurrentName();
            
            token = readNextToken(parser);
            if (!token.isScalarValue())
            {
                throw createNonScalarValueException(
                    parser,
                    "source system",
                    fieldName
                );
            }
            sourceSystem.setObject(fieldName, getCurrentValue(parser, token));
            return this;
        }
        
        @Override
        public boolean isRecordTerminal()
        {
            return false;
        }
    }
    
    /**
     * Walks the columns array and starts a ColumnState for each element object. Closing the array
     * marks the schema as read on the parent.
     */
    private static final class ColumnsState implements State
    {
        @Nonnull
        private final DocumentState parent;
        @Nonnull
        private final Document document;
        
        public ColumnsState(
            @Nonnull DocumentState parent,
            @Nonnull Document document
        )
        {
            this.parent = parent;
            this.document = document;
        }
        
        @Override
        public @Nonnull State next(@Nonnull JsonParser parser)
            throws IOException
        {
            var token = readNextToken(parser);
            if (token == JsonToken.END_ARRAY)
            {
                parent.markSchemaRead();
                return parent;
            }
            if (token != JsonToken.START_OBJECT)
            {
                throw createMalformedException(
                    parser,
                    "Columns must be objects."
                );
            }
            
            return new ColumnState(this, document);
        }
        
        @Override
        public boolean isRecordTerminal()
        {
            return false;
        }
    }
    
    /**
     * Fills one Column from scalar fields. The column is added to the Document only when its
     * object closes, so it is complete when added.
     */
    private static final class ColumnState implements State
    {
        @Nonnull
        private final State parent;
        @Nonnull
        private final Document document;
        @Nonnull
        private final Column column = new Column();
        
        public ColumnState(
            @Nonnull State parent,
            @Nonnull Document document
        )
        {
            this.parent = parent;
            this.document = document;
        }
        
        @Override
        public @Nonnull State next(@Nonnull JsonParser parser)
            throws IOException
        {
            var token = readNextToken(parser);
            if (token == JsonToken.END_OBJECT)
            {
                document.addColumn(column);
                return parent;
            }
            if (token != JsonToken.FIELD_NAME)
            {
                throw createMalformedException(
                    parser,
                    "Only fields should appear within a column object."
                );
            }
            var fieldName = parser.getCurrentName();
            
            token = readNextToken(parser);
            if (!token.isScalarValue())
            {
                throw createNonScalarValueException(
                    parser,
                    "column",
                    fieldName
                );
            }
            column.setObject(fieldName, getCurrentValue(parser, token));
            return this;
        }
        
        @Override
        public boolean isRecordTerminal()
        {
            return false;
        }
    }
    
    /**
     * Sits between rows. Each inner array starts a RowState, and the close of the rows array
     * returns to DocumentState for any trailing fields.
     */
    private static final class RowsState implements State
    {
        @Nonnull
        private final State parent;
        private final int columnCount;
        
        public RowsState(@Nonnull State parent, int columnCount)
        {
            this.parent = parent;
            this.columnCount = columnCount;
        }
        
        @Override
        public @Nonnull State next(@Nonnull JsonParser parser)
            throws IOException
        {
            var token = readNextToken(parser);
            if (token == JsonToken.END_ARRAY)
                return parent;
            if (token != JsonToken.START_ARRAY)
            {
                throw createMalformedException(
                    parser,
                    "Only arrays of data should appear in the rows array."
                );
            }
            
            return new RowState(this, columnCount);
        }
        
        @Override
        public boolean isRecordTerminal()
        {
            return false;
        }
    }
    
    /**
     * Collects the scalars of one row array into a slot array sized to the column count.
     */
    private static final class RowState implements State
    {
        @Nonnull
        private final State parent;
        @Nonnull
        private final Object[] values;
        private int index;
        
        public RowState(@Nonnull State parent, int columnCount)
        {
            this.parent = parent;
            this.values = new Object[columnCount];
        }
        
        @Override
        public @Nonnull State next(@Nonnull JsonParser parser)
            throws IOException
        {
            var token = readNextToken(parser);
            // A finished row is wrapped in a terminal FoundState whose parent is the RowsState,
            // not this row state.
            if (token == JsonToken.END_ARRAY)
                return new FoundState(parent, values);
            // Nested arrays or objects inside a row are rejected.
            if (!token.isScalarValue())
                throw createNonScalarValueException(parser, "a row", null);
            
            // Values past the column count are read and dropped, and a short row leaves its last
            // slots null. With three columns, a four-value row keeps its first three values, and a
            // one-value row gives the value followed by two nulls.
            if (index < values.length)
            {
                values[index] = getCurrentValue(parser, token);
                ++index;
            }
            return this;
        }
        
        @Override
        public boolean isRecordTerminal()
        {
            return false;
        }
    }
    
    /**
     * Terminal marker that hands a completed row to read(). Its next step goes straight back to
     * RowsState without reading a token.
     */
    private static final class FoundState implements State
    {
        @Nonnull
        private final State parent;
        @Nonnull
        private final Object[] values;
        
        public FoundState(@Nonnull State parent, @Nonnull Object[] values)
        {
            this.parent = parent;
            this.values = values;
        }
        
        public @Nonnull Object[] getValues()
        {
            return values;
        }
        
        @Override
        public @Nonnull State next(@Nonnull JsonParser parser)
        {
            return parent;
        }
        
        @Override
        public boolean isRecordTerminal()
        {
            return true;
        }
    }
}
