/*
 * Streams a CDISC Dataset-JSON document from an InputStream through Jackson's token parser. It
 * fills Document, ClinicalData/ReferenceData, ItemGroup and Item models from the scalar fields it
 * meets, and hands out item-group records one at a time. A chain of State objects, each holding
 * its parent, follows the nesting of the JSON. Each next call consumes a token or two and returns
 * the state for the new position, the parent on a closing token, or null on an unexpected token,
 * which advanceState turns into a DatasetJsonException with line and column. The outer reader and
 * each DefaultItemGroupReader drive the same parser and the same state field. The outer read stops
 * at item-group boundaries and drains the current group before moving on, while the group reader
 * stops at record boundaries. Options decide whether item groups and records are also kept on the
 * model objects.
 */
package net.sollatro.drawsome.datasets.datasetjson.jackson;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonException;
import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonReader;
import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonReaderOptions;
import net.sollatro.drawsome.datasets.datasetjson.ItemGroupReader;
import net.sollatro.drawsome.datasets.datasetjson.models.ClinicalData;
import net.sollatro.drawsome.datasets.datasetjson.models.DatasetJsonData;
import net.sollatro.drawsome.datasets.datasetjson.models.Document;
import net.sollatro.drawsome.datasets.datasetjson.models.Item;
import net.sollatro.drawsome.datasets.datasetjson.models.ItemGroup;
import net.sollatro.drawsome.datasets.datasetjson.models.ItemGroupData;
import net.sollatro.drawsome.datasets.datasetjson.models.ReferenceData;

/**
 * CDISC Dataset-JSON streaming reader.
 * 
 * Instances of this class can be created via the {@link #newInstance(InputStream)}
 * and {@link #newInstance(InputStream, DatasetJsonReaderOptions)} factory methods.
 */
public final class JacksonDatasetJsonReader
    implements DatasetJsonReader {

    /**
     * Single forward-only parser shared by every state and by each group reader, so reading one
     * group always moves the position for all of them.
     */
    private final JsonParser parser;
    /**
     * Copy of the caller's options, read by the states when deciding whether to link item groups
     * and records into the model.
     */
    private final DatasetJsonReaderOptions options;
    /**
     * Kept apart from the state field because it owns the Document created at the opening brace,
     * and the machine returns to this same instance after the document's closing brace, which read
     * treats as end of input.
     */
    private final RootState rootState = new RootState();

    /**
     * Current position in the state machine; advanceState leaves it null after an unexpected
     * token, and every read method then returns false.
     */
    private State state = rootState;
    /**
     * Null until parseMetadata has reached the first item group or the end of the document; it is
     * the same object the root state fills, so document fields that appear later still land in it
     * as parsing goes on.
     */
    private Document document;
    /**
     * Group reader handed out by the last successful read; set back to null once drained or at end
     * of document.
     */
    private ItemGroupReader current;
    /**
     * Counts the item groups for which read returned true, not the records inside them.
     */
    private long recordNumber;

    private JacksonDatasetJsonReader(final JsonParser parser, final DatasetJsonReaderOptions options) {
        this.parser = parser;

        // Make a defensive copy
        this.options = DatasetJsonReaderOptions
                .builder(options)
                .build();
    }

    /**
     * Creates a new streaming reader from an {@code InputStream}.
     * 
     * The {@code InputStream} instance cannot be {@code null}.
     * 
     * @param inputStream the Dataset-JSON {@code InputStream}
     * @return returns a new streaming reader instance
     * @throws DatasetJsonException if there are any I/O or parsing issues
     */
    public static JacksonDatasetJsonReader newInstance(final InputStream inputStream)
        throws DatasetJsonException {

        // Null options fall through to the defaults built in the two-argument factory.
        return newInstance(inputStream, null);
    }

    /**
     * Creates a new streaming reader from an {@code InputStream} with provided options.
     * 
     * The {@code InputStream} instance cannot be {@code null}.
     * Providing {@code null} options is equivalent to calling {@link #newInstance(InputStream)}, i.e., default options are used.
     * 
     * @param inputStream the Dataset-JSON {@code InputStream}
     * @param options the Dataset-JSON reader options
     * @return returns a new streaming reader instance
     * @throws DatasetJsonException if there are any I/O or parsing issues
     */
    public static JacksonDatasetJsonReader newInstance(final InputStream inputStream, DatasetJsonReaderOptions options) {
        // Null is replaced by default options here, so the constructor's copy always starts from a
        // non-null value.
        if (options == null) {
            options = DatasetJsonReaderOptions
                    .builder()
                    .build();
        }

        try {
            final JsonFactory factory = new JsonFactory();
            final JsonParser parser = factory.createParser(inputStream);
            // With AUTO_CLOSE_SOURCE, closing the parser also closes the given InputStream, so
            // close() on either reader releases the stream.
            parser.enable(JsonParser.Feature.AUTO_CLOSE_SOURCE);

            return new JacksonDatasetJsonReader(parser, options);
        } catch (final IOException exception) {
            // DatasetJsonException is thrown here without a throws clause, so it is unchecked; I/O
            // failures while creating the parser surface through it.
            throw new DatasetJsonException("Failed to open the Dataset-JSON file.", exception);
        }
    }

    /**
     * @return returns the Dataset-JSON document if it has been successfully read, otherwise {@code null}
     */
    @Override
    public Document getDocument() {
        // Stays null until readMetadata or read has parsed the document header.
        return this.document;
    }

    /**
     * Reads the metadata from the Dataset-JSON file.
     * 
     * This method is optional. It will be automatically invoked during
     * {@link #read()} if not invoked explicitly.
     * 
     * @return returns {@code true} if metadata was successfully read, otherwise {@code false}
     * @throws DatasetJsonException if there are any I/O or parsing issues
     */
    @Override
    public boolean readMetadata()
        throws DatasetJsonException {

        // Returns true at once on later calls because parseMetadata stops early when a document
        // exists.
        return this.parseMetadata();
    }

    /**
     * Reads the next dataset or item group data from the Dataset-JSON file.
     * 
     * @return returns {@code true} if the next dataset was successfully read, otherwise {@code false}
     * @throws DatasetJsonException if there are any I/O or parsing issues
     */
    @Override
    public boolean read()
        throws DatasetJsonException {

        // Refuses when metadata cannot be read, when an earlier failure left the state null, or
        // when the state is back at RootState, meaning the document closed or held no item group.
        if (!this.parseMetadata()
                || (this.state == null
                || this.state instanceof RootState)) {

            return false;
        }

        try {
            // If a current dataset exists, read all records until it's exhausted
            State previous = null;
            // The parser cannot rewind, so the rest of the previous group's records must be
            // consumed before the next group can be found; the drain ends with the state on the
            // drained group's ItemGroupState.
            if (this.current != null) {
                while (this.current.read()) ;
                this.current = null;
                // Remembering the drained group lets the loop skip that same state, which it comes
                // back to for each scalar field written after the group's itemData.
                previous = this.state;
            }

            // The loop advances at least once and stops at the first state other than the drained
            // group that reports item-group terminal, which is either an ItemGroupState or the RootState.
            boolean isDone = false;
            // Example: after draining a group, its closing brace yields ItemGroupDataState, and
            // the next OID field yields a new ItemGroupState that ends the loop. If itemGroupData
            // closes instead, the states unwind through DatasetJsonDataState and DocumentState,
            // possibly through referenceData, to RootState. On the first call previous is null, so
            // the first group's state stops the loop after one of its fields is consumed.
            while (!isDone) {
                this.advanceState();
                isDone = this.state.isItemGroupTerminal() && this.state != previous;
            }

            // Reaching the root again means the document object has closed and no further group
            // exists.
            if (this.state instanceof RootState) {
                this.current = null;
                return false;
            }

            final ItemGroupState dataState = (ItemGroupState)this.state;
            // The group reader receives the owning data object (clinical or reference), the
            // group's OID and the ItemGroup being filled, and from then on drives the shared state
            // itself.
            this.current = new DefaultItemGroupReader(this,
                    dataState.getData(),
                    dataState.getItemGroupOid(),
                    dataState.getItemGroup());

            // Incremented only for groups actually handed out, so the first group gives 1.
            ++this.recordNumber;
            return true;
        } catch (final IOException exception) {
            throw new DatasetJsonException("Failed to read the next Dataset-JSON dataset.", exception);
        }
    }

    private boolean parseMetadata() {
        // Metadata is parsed once; later calls are no-ops.
        if (this.document != null) {
            return true;
        }
        // A null state left by an earlier failure ends up here and yields false rather than
        // parsing again.
        if (!(this.state instanceof RootState)) {
            return false;
        }

        try {
            boolean isDone = false;
            // Advances from the root through the document until the first ItemGroupState (its OID
            // and opening brace already consumed) or back to RootState for a document without item
            // groups; every scalar field before that point is on the Document by then.
            while (!isDone) {
                this.advanceState();
                isDone = this.state.isItemGroupTerminal();
            }

            // The document may still be incomplete; fields after the first group are added to this
            // same object as later reads consume them.
            this.document = this.rootState.getDocument();
            return true;
        } catch (final IOException exception) {
            throw new DatasetJsonException("Failed to read the Dataset-JSON metadata.", exception);
        }
    }

    private void advanceState()
        throws IOException {

        // Each call consumes at least one token, so every loop that calls this makes progress.
        this.state = this.state.next(this.parser, this.options);
        // The field is already null when the exception is thrown, which is what makes later read
        // calls return false.
        if (this.state == null) {
            this.handleInvalidState();
        }
    }

    private void handleInvalidState() {
        // The location is the parser position just after the token that did not fit the current
        // state.
        final JsonLocation location = this.parser.getCurrentLocation();
        final String message =
            "Encountered an unknown token (Line: " + location.getLineNr()
            + ", Column: " + location.getColumnNr() + ").";

        throw new DatasetJsonException(message);
    }

    /**
     * @return returns the current dataset reader
     */
    @Override
    public ItemGroupReader getCurrent() {
        return this.current;
    }

    @Override
    public void close()
        throws DatasetJsonException {

        try {
            this.parser.close();
        } catch (final IOException exception) {
            throw new DatasetJsonException("Failed to close the Dataset-JSON file.", exception);
        }
    }

    @Override
    public long getRecordNumber() {
        return this.recordNumber;
    }

    private static Object getCurrentValue(final JsonParser parser, final JsonToken token)
        throws IOException {

        // Maps a scalar token to a boxed Java value for storage in the models or in a record.
        switch (token) {
            case VALUE_STRING:
                return parser.getValueAsString();

            case VALUE_NUMBER_FLOAT:
                return parser.getValueAsDouble();

            case VALUE_NUMBER_INT:
                // Integers are narrowed to Integer when the value survives the cast: 42 gives
                // Integer 42, while 3000000000 casts to -1294967296, differs from the long, and
                // stays a Long.
                final long longValue = parser.getValueAsLong();
                final int intValue = (int)longValue;

                if (intValue == longValue) {
                    return intValue;
                }
                return longValue;

            case VALUE_TRUE:
                return true;

            case VALUE_FALSE:
                return false;
        }

        // VALUE_NULL and any other token reach this point, so a JSON null is stored as a null
        // field value or record cell.
        return null;
    }

    // **********************************************************
    // Default item group reader
    // **********************************************************

    private static final class DefaultItemGroupReader
        implements ItemGroupReader {

        /**
         * Outer reader whose parser and state field this group reader advances directly.
         */
        private final JacksonDatasetJsonReader reader;
        private final DatasetJsonData data;
        private final String itemGroupOid;
        private final ItemGroup itemGroup;

        /**
         * Values of the last record read, as a fresh array for each record; null before the first
         * record and after the last.
         */
        private Object[] current;
        /**
         * Counts records returned from this group, starting at 0.
         */
        private long recordNumber;

        /**
         * Set once the group's fields before itemData have been consumed; the OID and group
         * getters return null until then.
         */
        private boolean metadataRead;
        /**
         * Set when the itemData array closes, so further calls return false without touching the
         * parser.
         */
        private boolean done;

        public DefaultItemGroupReader(final JacksonDatasetJsonReader reader, final DatasetJsonData data, final String itemGroupOid, final ItemGroup itemGroup) {
            this.reader = reader;
            this.data = data;
            this.itemGroupOid = itemGroupOid;
            this.itemGroup = itemGroup;
        }

        @Override
        public DatasetJsonData getData() {
            return this.data;
        }

        @Override
        public String getItemGroupOid() {
            // Returns null until readMetadata or read has consumed the group header, even though
            // the OID is known from construction.
            return this.metadataRead ? this.itemGroupOid : null;
        }

        @Override
        public ItemGroup getItemGroup() {
            return this.metadataRead ? this.itemGroup : null;
        }

        @Override
        public boolean readMetadata() {
            return this.parseMetadata();
        }

        @Override
        public boolean read()
            throws DatasetJsonException {

            // Refuses when the group header cannot be read, the group is finished, or the outer
            // reader's state is null or back at the root.
            if (!this.parseMetadata()
                    || !(this.done == false
                    && this.reader.state != null
                    && !(this.reader.state instanceof RootState))) {

                return false;
            }

            try {
                boolean isDone = false;
                // From ItemDataState, a record's opening bracket enters ItemDataArrayState and
                // each scalar is appended there. The record's closing bracket returns to
                // ItemDataState, which is record-terminal. If the closing bracket of itemData
                // comes instead, the state goes up to ItemGroupState, which is
                // item-group-terminal.
                while (!isDone) {
                    this.reader.advanceState();
                    isDone = this.reader.state.isRecordTerminal()
                            || this.reader.state.isItemGroupTerminal();
                }

                // Landing on the group state means the itemData array has closed and the group has
                // no more records.
                if (this.reader.state instanceof ItemGroupState) {
                    this.current = null;
                    this.done = true;
                    return false;
                }

                final ItemDataState dataState = (ItemDataState)this.reader.state;
                // Copies the record list into a new array, for example ["S1", 42, null] becomes
                // {"S1", Integer 42, null}.
                this.current = dataState.getCurrent().toArray(new Object[0]);

                ++this.recordNumber;
                return true;
            } catch (final IOException exception) {
                throw new DatasetJsonException("Failed to read the next Dataset-JSON record.", exception);
            }
        }

        private boolean parseMetadata() {
            if (this.metadataRead) {
                return true;
            }
            // Only possible while the outer reader still sits on this group's ItemGroupState, as
            // it does right after read handed this reader out.
            if (!(this.reader.state instanceof ItemGroupState)) {
                return false;
            }

            try {
                boolean isDone = false;
                // Consumes the group's scalar fields and its items array up to the opening bracket
                // of itemData, which yields the record-terminal ItemDataState; fields written
                // after itemData are not seen yet.
                while (!isDone) {
                    this.reader.advanceState();
                    isDone = this.reader.state.isRecordTerminal();
                }

                this.metadataRead = true;
                return true;
            } catch (final IOException exception) {
                throw new DatasetJsonException("Failed to read the Dataset-JSON item group metadata.", exception);
            }
        }

        @Override
        public Object[] getCurrent() {
            return this.current;
        }

        @Override
        public void close()
            throws DatasetJsonException {

            // Closes the shared parser, which also ends the outer reader and every other group.
            this.reader.close();
        }

        @Override
        public long getRecordNumber() {
            return this.recordNumber;
        }
    }

    // **********************************************************
    // Root state
    // **********************************************************

    private static final class RootState
        implements State {

        /**
         * Null until the opening brace of the document has been read.
         */
        private Document document = null;

        public RootState() {
        }

        public Document getDocument() {
            return this.document;
        }

        @Override
        public State next(final JsonParser parser, final DatasetJsonReaderOptions options)
            throws IOException {

            // The document must start with an object; any other token, including end of input,
            // gives null and so an error.
            final JsonToken token = parser.nextToken();
            if (token != JsonToken.START_OBJECT) {
                return null;
            }

            // The document is created before its fields are parsed, and DocumentState fills this
            // same instance.
            this.document = new Document();
            return new DocumentState(this, this.document);
        }

        @Override
        public boolean isItemGroupTerminal() {
            // Being item-group-terminal lets parseMetadata and the outer read loop both stop when
            // the document closes, including a document with no item groups.
            return true;
        }

        @Override
        public boolean isRecordTerminal() {
            return false;
        }
    }

    // **********************************************************
    // Document state
    // **********************************************************

    private static final class DocumentState
        implements State {

        private final RootState parent;
        private final Document document;

        public DocumentState(final RootState parent, final Document document) {
            this.parent = parent;
            this.document = document;
        }

        @Override
        public State next(final JsonParser parser, final DatasetJsonReaderOptions options)
            throws IOException {

            JsonToken token = parser.nextToken();

            // The closing brace of the document hands control back to the root.
            if (token == JsonToken.END_OBJECT) {
                return this.parent;
            }
            if (token != JsonToken.FIELD_NAME) {
                return null;
            }

            final String fieldName = parser.getCurrentName();
            // Only clinicalData and referenceData may hold nested objects; every other document
            // field must be a scalar.
            switch (fieldName) {
                case "clinicalData":
                    token = parser.nextToken();
                    if (token != JsonToken.START_OBJECT) {
                        return null;
                    }

                    final ClinicalData clinicalData = new ClinicalData();

                    this.document.setClinicalData(clinicalData);
                    // The new state's parent is this DocumentState, so once clinicalData closes,
                    // parsing resumes with the document's remaining fields.
                    return new DatasetJsonDataState(this, clinicalData);

                case "referenceData":
                    token = parser.nextToken();
                    if (token != JsonToken.START_OBJECT) {
                        return null;
                    }

                    final ReferenceData referenceData = new ReferenceData();

                    this.document.setReferenceData(referenceData);
                    return new DatasetJsonDataState(this, referenceData);

                default:
                    token = parser.nextToken();
                    // A scalar value is stored under its field name; an object or array under any
                    // other name gives null and so an error.
                    if (token.isScalarValue()) {
                        this.document.setObject(fieldName, getCurrentValue(parser, token));
                        return this;
                    }

                    return null;
            }
        }

        @Override
        public boolean isItemGroupTerminal() {
            return false;
        }

        @Override
        public boolean isRecordTerminal() {
            return false;
        }
    }

    // **********************************************************
    // Dataset-JSON data state
    // **********************************************************

    private static final class DatasetJsonDataState
        implements State {

        private final State parent;
        private final DatasetJsonData data;

        public DatasetJsonDataState(final State parent, final DatasetJsonData data) {
            this.parent = parent;
            this.data = data;
        }

        @Override
        public State next(final JsonParser parser, final DatasetJsonReaderOptions options)
            throws IOException {

            JsonToken token = parser.nextToken();

            if (token == JsonToken.END_OBJECT) {
                // Closing the data object returns to the document, which may then open the other
                // data block.
                return this.parent;
            }
            if (token != JsonToken.FIELD_NAME) {
                return null;
            }

            final String fieldName = parser.getCurrentName();
            // itemGroupData is the one nested object allowed here; other fields are stored as
            // scalars on the data object.
            if ("itemGroupData".equals(fieldName)) {
                token = parser.nextToken();
                if (token != JsonToken.START_OBJECT) {
                    return null;
                }

                final ItemGroupData itemGroupData = new ItemGroupData();

                // The same ItemGroupData instance is attached before any group is parsed, so
                // linked groups appear on it as they are read.
                this.data.setItemGroupData(itemGroupData);
                return new ItemGroupDataState(this, this.data, itemGroupData);
            }

            token = parser.nextToken();
            if (token.isScalarValue()) {
                this.data.setObject(fieldName, getCurrentValue(parser, token));
                return this;
            }

            return null;
        }

        @Override
        public boolean isItemGroupTerminal() {
            return false;
        }

        @Override
        public boolean isRecordTerminal() {
            return false;
        }
    }

    // **********************************************************
    // Item group data state
    // **********************************************************

    private static final class ItemGroupDataState
        implements State {

        private final State parent;
        private final DatasetJsonData data;
        private final ItemGroupData itemGroupData;

        public ItemGroupDataState(final State parent, final DatasetJsonData data, final ItemGroupData itemGroupData) {
            this.parent = parent;
            this.data = data;
            this.itemGroupData = itemGroupData;
        }

        @Override
        public State next(final JsonParser parser, final DatasetJsonReaderOptions options)
            throws IOException {

            JsonToken token = parser.nextToken();

            if (token == JsonToken.END_OBJECT) {
                return this.parent;
            }
            if (token != JsonToken.FIELD_NAME) {
                return null;
            }

            // Every field name inside itemGroupData is taken as the OID of an item group whose
            // value must be an object.
            final String oid = parser.getCurrentName();

            token = parser.nextToken();
            if (token != JsonToken.START_OBJECT) {
                return null;
            }

            final ItemGroup itemGroup = new ItemGroup();

            // Only with linking enabled is the group registered under its OID; otherwise it is
            // reachable just through the ItemGroupReader handed out for it.
            if (options.isItemGroupLinked()) {
                this.itemGroupData.addItemGroup(oid, itemGroup);
            }

            // The owning data object is carried along so the group reader can report whether the
            // group came from clinical or reference data.
            return new ItemGroupState(this, this.data, oid, itemGroup);
        }

        @Override
        public boolean isItemGroupTerminal() {
            return false;
        }

        @Override
        public boolean isRecordTerminal() {
            return false;
        }
    }

    // **********************************************************
    // Item group state
    // **********************************************************

    private static final class ItemGroupState
        implements State {

        private final State parent;
        private final DatasetJsonData data;
        private final String itemGroupOid;
        private final ItemGroup itemGroup;

        public ItemGroupState(final State parent, final DatasetJsonData data, final String itemGroupOid, final ItemGroup itemGroup) {
            this.parent = parent;
            this.data = data;
            this.itemGroupOid = itemGroupOid;
            this.itemGroup = itemGroup;
        }

        public DatasetJsonData getData() {
            return this.data;
        }

        public String getItemGroupOid() {
            return this.itemGroupOid;
        }

        public ItemGroup getItemGroup() {
            return this.itemGroup;
        }

        @Override
        public State next(final JsonParser parser, final DatasetJsonReaderOptions options)
            throws IOException {

            JsonToken token = parser.nextToken();

            if (token == JsonToken.END_OBJECT) {
                // The group's closing brace returns to ItemGroupDataState, where the next OID or
                // the end of itemGroupData follows.
                return this.parent;
            }
            if (token != JsonToken.FIELD_NAME) {
                return null;
            }

            final String fieldName = parser.getCurrentName();
            switch (fieldName) {
                // items holds the group's item definitions as an array of objects.
                case "items":
                    token = parser.nextToken();
                    if (token != JsonToken.START_ARRAY) {
                        return null;
                    }

                    return new ItemArrayState(this, this.itemGroup);

                // itemData holds the records as an array of arrays; entering it produces the
                // record-terminal state.
                case "itemData":
                    token = parser.nextToken();
                    if (token != JsonToken.START_ARRAY) {
                        return null;
                    }

                    return new ItemDataState(this, this.itemGroup);

                default:
                    token = parser.nextToken();
                    if (token.isScalarValue()) {
                        // Scalar group fields are stored wherever they appear, including after
                        // itemData, where they are consumed while the outer reader advances.
                        this.itemGroup.setObject(fieldName, getCurrentValue(parser, token));
                        return this;
                    }

                    return null;
            }
        }

        @Override
        public boolean isItemGroupTerminal() {
            // Both outer loops stop here: the outer read when entering a new group, and the group
            // reader when its itemData array has closed.
            return true;
        }

        @Override
        public boolean isRecordTerminal() {
            return false;
        }
    }

    // **********************************************************
    // Item array state
    // **********************************************************

    private static final class ItemArrayState
        implements State {

        private final State parent;
        private final ItemGroup itemGroup;

        public ItemArrayState(final State parent, final ItemGroup itemGroup) {
            this.parent = parent;
            this.itemGroup = itemGroup;
        }

        @Override
        public State next(final JsonParser parser, final DatasetJsonReaderOptions options)
            throws IOException {

            final JsonToken token = parser.nextToken();

            if (token == JsonToken.END_ARRAY) {
                return this.parent;
            }
            if (token != JsonToken.START_OBJECT) {
                return null;
            }

            final Item item = new Item();

            // The item is attached to the group before its fields are parsed; ItemState fills the
            // same instance.
            this.itemGroup.addItem(item);
            return new ItemState(this, item);
        }

        @Override
        public boolean isItemGroupTerminal() {
            return false;
        }

        @Override
        public boolean isRecordTerminal() {
            return false;
        }
    }

    // **********************************************************
    // Item state
    // **********************************************************

    private static final class ItemState
        implements State {

        private final State parent;
        private final Item item;

        public ItemState(final State parent, final Item item) {
            this.parent = parent;
            this.item = item;
        }

        @Override
        public State next(final JsonParser parser, final DatasetJsonReaderOptions options)
            throws IOException {

            JsonToken token = parser.nextToken();

            if (token == JsonToken.END_OBJECT) {
                return this.parent;
            }
            if (token != JsonToken.FIELD_NAME) {
                return null;
            }

            final String fieldName = parser.getCurrentName();

            token = parser.nextToken();
            // Item definitions may hold only scalar fields; nested values give null and so an
            // error.
            if (!token.isScalarValue()) {
                return null;
            }

            this.item.setObject(fieldName, getCurrentValue(parser, token));
            return this;
        }

        @Override
        public boolean isItemGroupTerminal() {
            return false;
        }

        @Override
        public boolean isRecordTerminal() {
            return false;
        }
    }

    // **********************************************************
    // Item data state
    // **********************************************************

    private static final class ItemDataState
        implements State {

        private final State parent;
        private final ItemGroup itemGroup;
        /**
         * State of the most recent record array; null until the first record is opened.
         */
        private ItemDataArrayState current;

        public ItemDataState(final State parent, final ItemGroup itemGroup) {
            this.parent = parent;
            this.itemGroup = itemGroup;
        }

        @Override
        public State next(final JsonParser parser, final DatasetJsonReaderOptions options)
            throws IOException {

            final JsonToken token = parser.nextToken();

            if (token == JsonToken.END_ARRAY) {
                return this.parent;
            }
            // Each record must be a nested array; anything else gives null and so an error.
            if (token != JsonToken.START_ARRAY) {
                return null;
            }

            this.current = new ItemDataArrayState(this, this.itemGroup);
            return this.current;
        }

        /**
         * Valid only after a record has been opened; the group reader calls it once the record's
         * closing bracket has returned control here.
         */
        public List<Object> getCurrent() {
            return this.current.getValues();
        }

        @Override
        public boolean isItemGroupTerminal() {
            return false;
        }

        @Override
        public boolean isRecordTerminal() {
            // Record-terminal so that the group reader stops both on entering itemData, ending the
            // header, and after each record closes.
            return true;
        }
    }

    // **********************************************************
    // Item data array state
    // **********************************************************

    private static final class ItemDataArrayState
        implements State {

        private final State parent;
        private final ItemGroup itemGroup;
        /**
         * A new list for each record, since a new state object is created per opening bracket.
         */
        private final List<Object> values = new ArrayList<Object>();

        public ItemDataArrayState(final State parent, final ItemGroup itemGroup) {
            this.parent = parent;
            this.itemGroup = itemGroup;
        }

        public List<Object> getValues() {
            return this.values;
        }

        @Override
        public State next(final JsonParser parser, final DatasetJsonReaderOptions options)
            throws IOException {

            final JsonToken token = parser.nextToken();

            if (token == JsonToken.END_ARRAY) {
                // With item-data linking, a copy of the record is also kept on the item group;
                // otherwise the record is only streamed to the reader.
                if (options.isItemDataLinked()) {
                    this.itemGroup.addRecord(this.values.toArray(new Object[0]));
                }

                return this.parent;
            }
            // A record cell must be scalar; a nested object or array gives null and so an error.
            if (!token.isScalarValue()) {
                return null;
            }

            final Object value = getCurrentValue(parser, token);
            this.values.add(value);

            return this;
        }

        @Override
        public boolean isItemGroupTerminal() {
            return false;
        }

        @Override
        public boolean isRecordTerminal() {
            return false;
        }
    }

    // **********************************************************
    // State
    // **********************************************************

    private static interface State {

        /**
         * Consumes tokens for one step and returns this state, a child, the parent on a closing
         * token, or null when the token is not allowed here.
         */
        State next(final JsonParser parser, final DatasetJsonReaderOptions options)
            throws IOException;

        /**
         * True where the outer reader may stop: the root and each item group.
         */
        boolean isItemGroupTerminal();

        /**
         * True only for the itemData array state, where the group reader stops between records.
         */
        boolean isRecordTerminal();
    }
}
