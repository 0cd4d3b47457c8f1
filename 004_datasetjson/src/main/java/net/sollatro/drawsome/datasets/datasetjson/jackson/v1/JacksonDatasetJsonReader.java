/*
 * Streams a Dataset-JSON document through one Jackson parser as a pull-style state machine. Each
 * State consumes tokens in next() and returns the state to move to, and parent links form the
 * nesting stack. The outer reader and every DefaultItemGroupReader share the one parser and the
 * one `state` cursor, so calls must follow the document order: metadata first, then read() for
 * each item group, then that group's read() for each row. Calling the outer read() again drains
 * any unread rows of the current group. A DatasetJsonException raised while parsing sets a corrupt
 * flag, and every later read call then throws.
 */
package net.sollatro.drawsome.datasets.datasetjson.jackson.v1;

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
import net.sollatro.drawsome.datasets.datasetjson.jackson.JacksonHelpers;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.ClinicalData;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.DatasetJsonData;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.Document;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.Item;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.ItemGroup;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.ItemGroupData;
import net.sollatro.drawsome.datasets.datasetjson.models.v1.ReferenceData;
import net.sollatro.drawsome.datasets.datasetjson.v1.DatasetJsonReader;
import net.sollatro.drawsome.datasets.datasetjson.v1.DatasetJsonReaderOptions;
import net.sollatro.drawsome.datasets.datasetjson.v1.ItemGroupReader;
import net.sollatro.drawsome.utils.TransferableOwnership;

/**
 * Walks the document up to each item group; the group readers it hands out advance the same
 * `state` field, so one cursor position is shared by all of them.
 */
public final class JacksonDatasetJsonReader implements DatasetJsonReader {

    @Nonnull
    private final JsonParser parser;
    @Nonnull
    private final DatasetJsonReaderOptions options;
    /**
     * The first state and also the state returned once the top-level object closes; it holds the
     * Document it created.
     */
    @Nonnull
    private final RootState rootState = new RootState();
    @Nonnull
    private State state = rootState;
    /**
     * Null until a metadata read completes; the same instance keeps receiving top-level scalars
     * found later in the stream.
     */
    @Nullable
    private Document document;
    /**
     * Replaced on each successful read() and set to null once the document has ended.
     */
    @Nullable
    private ItemGroupReader current;
    /**
     * Counts the item groups returned by read(), so it is 1 after the first group.
     */
    private long recordNumber;
    /**
     * Set only when parsing throws a DatasetJsonException; an IOException is wrapped without
     * setting it.
     */
    private boolean corrupt;

    private JacksonDatasetJsonReader(@Nonnull JsonParser parser, @Nonnull DatasetJsonReaderOptions options) {
        this.parser = parser;
        // The result of builder(options).build() is stored, not the reference the caller passed.
        this.options = DatasetJsonReaderOptions.builder(options).build();
    }

    @Nonnull
    public static JacksonDatasetJsonReader newInstance(@Nonnull Path path) throws DatasetJsonException {
        return newInstance(path, null);
    }

    @Nonnull
    public static JacksonDatasetJsonReader newInstance(
            @Nonnull Path path,
            @Nullable DatasetJsonReaderOptions options) {
        Objects.requireNonNull(path);

        // transfer() is reached only after the reader has been built; if newInstance throws first,
        // try-with-resources closes `owned` without a transfer having happened.
        try (TransferableOwnership<InputStream> owned = new TransferableOwnership<>(Files.newInputStream(path))) {
            JacksonDatasetJsonReader reader = newInstance(owned.get(), options);
            owned.transfer();
            return reader;
        } catch (DatasetJsonException exception) {
            // Already an appropriate exception type.
            throw exception;
        } catch (Exception exception) {
            // Any other failure, including an IOException from Files.newInputStream, is wrapped.
            // DatasetJsonException must be unchecked, because this method declares no throws
            // clause.
            throw new DatasetJsonException("Failed to open the Dataset-JSON file.", exception);
        }
    }

    @Nonnull
    public static JacksonDatasetJsonReader newInstance(@Nonnull InputStream inputStream) throws DatasetJsonException {
        return newInstance(inputStream, null);
    }

    @Nonnull
    public static JacksonDatasetJsonReader newInstance(
            @Nonnull InputStream inputStream,
            @Nullable DatasetJsonReaderOptions options) {
        // A null options argument falls back to the builder's defaults.
        if (options == null) {
            options = DatasetJsonReaderOptions.builder().build();
        }

        try {
            JsonParser parser = JacksonHelpers.createJsonParser(inputStream);
            return new JacksonDatasetJsonReader(parser, options);
        } catch (IOException exception) {
            throw new DatasetJsonException("Failed to open the Dataset-JSON file.", exception);
        }
    }

    @Nullable
    public Document getDocument() {
        // Null until readMetadata() or read() has parsed up to the first item group or to the end
        // of the document.
        return document;
    }

    @Nullable
    public ItemGroupReader getCurrent() {
        return current;
    }

    public long getRecordNumber() {
        return recordNumber;
    }

    /**
     * Package-private so the group readers can check and set the shared flag.
     */
    boolean isCorrupt() {
        return corrupt;
    }

    void markCorrupt() {
        corrupt = true;
    }

    @Override
    public boolean readMetadata() throws DatasetJsonException {
        if (corrupt) {
            throw JacksonHelpers.createCorruptionDetectedException();
        }

        return parseMetadata();
    }

    public boolean read() throws DatasetJsonException {
        if (corrupt) {
            throw JacksonHelpers.createCorruptionDetectedException();
        }

        // Returns false when an earlier metadata read stopped part way, leaving state off the root
        // with document still null; an IOException can cause this because it does not mark the
        // reader corrupt.
        if (!parseMetadata()) {
            return false;
        }

        // Reached the end.
        if (state instanceof RootState) {
            return false;
        }

        try {
            // Read the remaining of the previous element.
            State previous = null;
            if (current != null) {
                // Draining the previous group leaves state on that group's ItemGroupState, because
                // the group reader returns false as soon as ItemDataState closes back into it.
                while (current.read()) {
                }

                current = null;
                // Remembers the drained group so the loop below does not stop on it again.
                previous = state;
            }

            // Read the item metadata.
            boolean isDone = false;
            // Advance until an item-group terminal state other than the drained group: an
            // ItemGroupState, or the root once the document object has closed.
            while (!isDone) {
                // The loop advances at least once before it tests. From an ItemGroupState left by
                // readMetadata with previous null, it consumes that group's next field, for
                // example the whole items array, and then stops on returning to the same instance.
                advanceState();
                // Identity comparison: after draining group A, state still equals previous, so
                // advancing continues through A's closing brace and ItemGroupDataState until B's
                // new ItemGroupState or the root.
                isDone = state.isItemGroupTerminal() && state != previous;
            }

            // Reached the end.
            if (state instanceof RootState) {
                current = null;
                return false;
            }

            // The cast holds because RootState and ItemGroupState are the only states that report
            // item-group terminal, and the root was excluded just above.
            ItemGroupState dataState = (ItemGroupState) state;
            current = new DefaultItemGroupReader(
                    this,
                    dataState.getData(),
                    dataState.getItemGroupOid(),
                    dataState.getItemGroup());
            recordNumber++;
            return true;
        } catch (DatasetJsonException exception) {
            // The parser position is now unknown, so every later call on this reader or its group
            // readers throws.
            markCorrupt();
            throw exception;
        } catch (IOException exception) {
            throw new DatasetJsonException("Failed to read the next Dataset-JSON dataset.", exception);
        }
    }

    private boolean parseMetadata() {
        // Metadata is parsed once; later calls return true without touching the parser.
        if (document != null) {
            return true;
        }

        if (!(state instanceof RootState)) {
            return false;
        }

        try {
            boolean isDone = false;
            while (!isDone) {
                // Stops at the first ItemGroupState, just after an item-group oid key and its
                // opening brace, or at the root when the document closes. Scalars read before that
                // point are already stored in the Document.
                advanceState();
                isDone = state.isItemGroupTerminal();
            }

            // The document is created by RootState.next, so it is non-null here even for an empty
            // top-level object.
            document = rootState.getDocument();
        } catch (DatasetJsonException exception) {
            markCorrupt();
            throw exception;
        } catch (IOException exception) {
            throw new DatasetJsonException("Failed to read the Dataset-JSON metadata.", exception);
        }

        return true;
    }

    private void advanceState() throws IOException {
        // The single place the shared cursor moves; the outer reader and the group readers both
        // call it.
        state = state.next(parser, options);
    }

    @Override
    public void close() throws DatasetJsonException {
        try {
            // Closes the parser shared by every group reader handed out.
            parser.close();
        } catch (IOException exception) {
            throw new DatasetJsonException("Failed to close the Dataset-JSON file.", exception);
        }
    }

    /**
     * Reads one item group's rows by advancing the outer reader's shared state, so it is valid
     * only while that group is still the parser's current position.
     */
    private static final class DefaultItemGroupReader implements ItemGroupReader {

        @Nonnull
        private final JacksonDatasetJsonReader reader;
        @Nonnull
        private final DatasetJsonData data;
        /**
         * Always non-null when built by read(); it is exposed only after the group's metadata has
         * been read.
         */
        @Nullable
        private final String itemGroupOid;
        @Nonnull
        private final ItemGroup itemGroup;
        /**
         * The values of the last row returned, or null before the first row and after the end.
         */
        @Nullable
        private Object[] current;
        /**
         * Counts the rows returned by this group, separate from the outer reader's group count.
         */
        private long recordNumber;
        private boolean metadataRead;
        /**
         * Set once the itemData array has closed, so later calls return false without advancing
         * the parser.
         */
        private boolean done;

        public DefaultItemGroupReader(
                @Nonnull JacksonDatasetJsonReader reader,
                @Nonnull DatasetJsonData data,
                @Nullable String itemGroupOid,
                @Nonnull ItemGroup itemGroup) {
            this.reader = reader;
            this.data = data;
            this.itemGroupOid = itemGroupOid;
            this.itemGroup = itemGroup;
        }

        @Nonnull
        public DatasetJsonData getData() {
            return data;
        }

        @Nullable
        public String getItemGroupOid() {
            // Hidden until readMetadata() or read() has reached the itemData array.
            return metadataRead ? itemGroupOid : null;
        }

        @Nullable
        public ItemGroup getItemGroup() {
            return metadataRead ? itemGroup : null;
        }

        @Override
        public boolean readMetadata() {
            if (reader.isCorrupt()) {
                throw JacksonHelpers.createCorruptionDetectedException();
            }

            return parseMetadata();
        }

        public boolean read() throws DatasetJsonException {
            if (reader.isCorrupt()) {
                throw JacksonHelpers.createCorruptionDetectedException();
            }

            // Also returns false when the shared state is back at the root, meaning the document
            // has already ended.
            if (!parseMetadata() || done || reader.state instanceof RootState) {
                return false;
            }

            try {
                // Read the raw records.
                boolean isDone = false;
                while (!isDone) {
                    reader.advanceState();
                    // The loop ends on ItemDataState when a row array closes, or on ItemGroupState
                    // when the itemData array itself closes.
                    isDone = reader.state.isRecordTerminal() || reader.state.isItemGroupTerminal();
                }

                // Reached the end of a record.
                if (reader.state instanceof ItemDataState) {
                    // ItemDataState is the only record-terminal state, so reaching it means a row
                    // has just finished.
                    ItemDataState dataState = (ItemDataState) reader.state;
                    // Each row gets its own array from a new ItemDataArrayState, so arrays
                    // returned earlier are not overwritten by later rows.
                    current = dataState.getCurrent();
                    recordNumber++;
                    return true;
                }

                current = null;
                // The itemData array closed back into the group state; the outer reader resumes
                // from here.
                done = true;
                return false;
            } catch (DatasetJsonException exception) {
                // Corruption is recorded on the shared reader, because the parser position is lost
                // for everyone.
                reader.markCorrupt();
                throw exception;
            } catch (IOException exception) {
                throw new DatasetJsonException("Failed to read the next Dataset-JSON record.", exception);
            }
        }

        private boolean parseMetadata() {
            if (metadataRead) {
                return true;
            }

            // Possible only while the shared cursor sits on an item group; once the outer reader
            // has moved on, this returns false.
            if (!(reader.state instanceof ItemGroupState)) {
                return false;
            }

            try {
                boolean isDone = false;
                while (!isDone) {
                    reader.advanceState();
                    // ItemDataState is the only record-terminal state, so this consumes the
                    // group's remaining fields until its itemData array opens; ItemGroupState
                    // throws if the items array has not come first.
                    isDone = reader.state.isRecordTerminal();
                }

                metadataRead = true;
            } catch (DatasetJsonException exception) {
                reader.markCorrupt();
                throw exception;
            } catch (IOException exception) {
                throw new DatasetJsonException("Failed to read the Dataset-JSON item group metadata.", exception);
            }

            return true;
        }

        @Nullable
        public Object[] getCurrent() {
            return current;
        }

        @Override
        public void close() throws DatasetJsonException {
            // Closes the outer reader and its shared parser, not just this group.
            reader.close();
        }

        public long getRecordNumber() {
            return recordNumber;
        }

    }

    /**
     * One step of the parse: next() reads from the parser and returns the state that is now
     * current, often itself or its parent.
     */
    private interface State {

        @Nonnull
        State next(@Nonnull JsonParser parser, @Nonnull DatasetJsonReaderOptions options) throws IOException;

        /**
         * True for RootState and ItemGroupState only; the outer reader stops on these.
         */
        boolean isItemGroupTerminal();

        /**
         * True for ItemDataState only; group readers stop there to hand out a row.
         */
        boolean isRecordTerminal();

    }

    private static final class RootState implements State {

        @Nullable
        private Document document = null;

        @Nullable
        public Document getDocument() {
            return document;
        }

        @Nonnull
        @Override
        public State next(@Nonnull JsonParser parser, @Nonnull DatasetJsonReaderOptions options) throws IOException {
            // Anything other than an opening brace at the top level is rejected.
            JsonToken token = JacksonHelpers.readNextToken(parser);
            if (token != JsonToken.START_OBJECT) {
                throw JacksonHelpers.createMalformedException(parser, "Expected a top-level object.");
            }

            // A new Document is created each time the root is left, and that Document is what
            // getDocument() exposes.
            document = new Document();
            return new DocumentState(this, document);
        }

        public boolean isItemGroupTerminal() {
            // The root counts as item-group terminal so that the loops in the outer reader also
            // stop when the document closes.
            return true;
        }

        public boolean isRecordTerminal() {
            return false;
        }

    }

    /**
     * Reads top-level fields. Two named fields open nested data objects, and every other value
     * must be a scalar.
     */
    private static final class DocumentState implements State {

        @Nonnull
        private final RootState parent;
        @Nonnull
        private final Document document;

        public DocumentState(@Nonnull RootState parent, @Nonnull Document document) {
            this.parent = parent;
            this.document = document;
        }

        @Nonnull
        public State next(@Nonnull JsonParser parser, @Nonnull DatasetJsonReaderOptions options) throws IOException {
            JsonToken token = JacksonHelpers.readNextToken(parser);
            if (token == JsonToken.END_OBJECT) {
                return parent;
            }

            if (token != JsonToken.FIELD_NAME) {
                throw JacksonHelpers.createExpectedFieldNameException(parser);
            }

            // A nested object or array under any other key throws instead of being skipped.
            final String fieldName = parser.getCurrentName();
            switch (fieldName) {
                case "clinicalData": {
                    token = JacksonHelpers.readNextToken(parser);
                    if (token != JsonToken.START_OBJECT) {
                        throw JacksonHelpers.createMalformedException(parser, "Clinical data should be an object.");
                    }

                    ClinicalData data = new ClinicalData();
                    document.setClinicalData(data);
                    // The label is used only in error messages about non-scalar fields inside that
                    // object.
                    return new DatasetJsonDataState(this, "clinical data", data);
                }
                case "referenceData": {
                    token = JacksonHelpers.readNextToken(parser);
                    if (token != JsonToken.START_OBJECT) {
                        throw JacksonHelpers.createMalformedException(parser, "Reference data should be an object.");
                    }

                    ReferenceData data = new ReferenceData();
                    document.setReferenceData(data);
                    return new DatasetJsonDataState(this, "reference data", data);
                }
                default: {
                    token = JacksonHelpers.readNextToken(parser);
                    if (!token.isScalarValue()) {
                        throw JacksonHelpers.createNonScalarValueException(parser, "top-level object", fieldName);
                    }

                    document.setObject(fieldName, JacksonHelpers.getCurrentValue(parser, token));
                    return this;
                }
            }
        }

        public boolean isItemGroupTerminal() {
            return false;
        }

        public boolean isRecordTerminal() {
            return false;
        }

    }

    /**
     * Reads the fields of a clinical or reference data object; only itemGroupData may be nested,
     * and everything else is stored as a scalar.
     */
    private static final class DatasetJsonDataState implements State {

        @Nonnull
        private final State parent;
        @Nonnull
        private final String type;
        @Nonnull
        private final DatasetJsonData data;

        public DatasetJsonDataState(@Nonnull State parent, @Nonnull String type,  @Nonnull DatasetJsonData data) {
            this.parent = parent;
            this.type = type;
            this.data = data;
        }

        @Nonnull
        @Override
        public State next(@Nonnull JsonParser parser, @Nonnull DatasetJsonReaderOptions options) throws IOException {
            JsonToken token = JacksonHelpers.readNextToken(parser);
            if (token == JsonToken.END_OBJECT) {
                return parent;
            }

            if (token != JsonToken.FIELD_NAME) {
                throw JacksonHelpers.createExpectedFieldNameException(parser);
            }

            String fieldName = parser.getCurrentName();
            if ("itemGroupData".equals(fieldName)) {
                token = JacksonHelpers.readNextToken(parser);
                if (token != JsonToken.START_OBJECT) {
                    throw JacksonHelpers.createMalformedException(parser, "Item group data should be an object.");
                }

                ItemGroupData itemGroupData = new ItemGroupData();
                data.setItemGroupData(itemGroupData);
                // The data object is passed down so each item group's state can expose it to its
                // group reader.
                return new ItemGroupDataState(this, data, itemGroupData);
            }

            // For any other field, the value token is read here and must be a scalar.
            token = JacksonHelpers.readNextToken(parser);
            if (!token.isScalarValue()) {
                throw JacksonHelpers.createNonScalarValueException(parser, type, fieldName);
            }

            data.setObject(fieldName, JacksonHelpers.getCurrentValue(parser, token));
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

    /**
     * Each key inside itemGroupData is taken as an item-group oid, and its value must be an
     * object.
     */
    private static final class ItemGroupDataState implements State {

        @Nonnull
        private final State parent;
        @Nonnull
        private final DatasetJsonData data;
        @Nonnull
        private final ItemGroupData itemGroupData;

        public ItemGroupDataState(
                @Nonnull State parent,
                @Nonnull DatasetJsonData data,
                @Nonnull ItemGroupData itemGroupData) {
            this.parent = parent;
            this.data = data;
            this.itemGroupData = itemGroupData;
        }

        @Nonnull
        @Override
        public State next(@Nonnull JsonParser parser, @Nonnull DatasetJsonReaderOptions options) throws IOException {
            JsonToken token = JacksonHelpers.readNextToken(parser);
            if (token == JsonToken.END_OBJECT) {
                return parent;
            }

            if (token != JsonToken.FIELD_NAME) {
                throw JacksonHelpers.createExpectedFieldNameException(parser);
            }

            String oid = parser.getCurrentName();

            token = JacksonHelpers.readNextToken(parser);
            if (token != JsonToken.START_OBJECT) {
                throw JacksonHelpers.createMalformedException(parser, "Item group should be an object.");
            }

            ItemGroup itemGroup = new ItemGroup();
            // The group is attached to itemGroupData only when the option asks for it; otherwise
            // it is reachable only through the group reader.
            if (options.isItemGroupLinked()) {
                itemGroupData.addItemGroup(oid, itemGroup);
            }

            // A new state instance per group is what lets the outer read() tell the next group
            // from the one it just drained.
            return new ItemGroupState(this, data, oid, itemGroup);
        }

        public boolean isItemGroupTerminal() {
            return false;
        }

        @Override
        public boolean isRecordTerminal() {
            return false;
        }

    }

    /**
     * Reads one item group's fields. The items array builds the column list, and the itemData
     * array yields the rows.
     */
    private static final class ItemGroupState implements State {

        @Nonnull
        private final State parent;
        @Nonnull
        private final DatasetJsonData data;
        @Nonnull
        private final String itemGroupOid;
        @Nonnull
        private final ItemGroup itemGroup;
        /**
         * Set when the items array closes; rows cannot be sized before that.
         */
        private boolean schemaRead;

        public ItemGroupState(
                @Nonnull State parent,
                @Nonnull DatasetJsonData data,
                @Nonnull String itemGroupOid,
                @Nonnull ItemGroup itemGroup) {
            this.parent = parent;
            this.data = data;
            this.itemGroupOid = itemGroupOid;
            this.itemGroup = itemGroup;
        }

        @Nonnull
        public DatasetJsonData getData() {
            return data;
        }

        @Nonnull
        public String getItemGroupOid() {
            return itemGroupOid;
        }

        @Nonnull
        public ItemGroup getItemGroup() {
            return itemGroup;
        }

        public void markSchemaRead() {
            schemaRead = true;
        }

        @Nonnull
        public State next(@Nonnull JsonParser parser, @Nonnull DatasetJsonReaderOptions options) throws IOException {
            JsonToken token = JacksonHelpers.readNextToken(parser);
            if (token == JsonToken.END_OBJECT) {
                return parent;
            }

            if (token != JsonToken.FIELD_NAME) {
                throw JacksonHelpers.createExpectedFieldNameException(parser);
            }

            final String fieldName = parser.getCurrentName();
            switch (fieldName) {
                case "items": {
                    token = JacksonHelpers.readNextToken(parser);
                    if (token != JsonToken.START_ARRAY) {
                        throw JacksonHelpers.createMalformedException(parser, "Items should be an array of column objects.");
                    }

                    return new ItemArrayState(this, itemGroup);
                }
                case "itemData": {

                    // Rows are sized from the column list, so itemData before items is refused;
                    // for example, {"itemData":[...],"items":[...]} throws here.
                    if (!schemaRead) {
                        final String message =
                                "Encountered the rows field prior to the columns field. Refusing to process the file.";
                        throw new DatasetJsonException(message);
                    }

                    token = JacksonHelpers.readNextToken(parser);
                    if (token != JsonToken.START_ARRAY) {
                        throw JacksonHelpers.createMalformedException(parser, "Item data should be an array of data arrays.");
                    }

                    // The same ItemGroup is passed on, so each row array takes its length from the
                    // columns already read.
                    return new ItemDataState(this, itemGroup);
                }
                default: {
                    token = JacksonHelpers.readNextToken(parser);
                    if (!token.isScalarValue()) {
                        throw JacksonHelpers.createNonScalarValueException(parser, "item group", fieldName);
                    }

                    itemGroup.setObject(fieldName, JacksonHelpers.getCurrentValue(parser, token));
                    return this;
                }
            }
        }

        public boolean isItemGroupTerminal() {
            return true;
        }

        public boolean isRecordTerminal() {
            return false;
        }

    }

    /**
     * Walks the outer itemData array; each inner array becomes a row state, and control returns
     * here when that row closes.
     */
    private static final class ItemDataState implements State {

        @Nonnull
        private final State parent;
        @Nonnull
        private final ItemGroup itemGroup;
        /**
         * The last row state opened; it keeps that row's values reachable after control has come
         * back here.
         */
        @Nullable
        private ItemDataArrayState current;

        public ItemDataState(@Nonnull State parent, @Nonnull ItemGroup itemGroup) {
            this.parent = parent;
            this.itemGroup = itemGroup;
        }

        @Nonnull
        public State next(@Nonnull JsonParser parser, @Nonnull DatasetJsonReaderOptions options) throws IOException {
            JsonToken token = JacksonHelpers.readNextToken(parser);
            if (token == JsonToken.END_ARRAY) {
                // The end of itemData returns to ItemGroupState, which ends the group reader's
                // loop.
                return parent;
            }

            if (token != JsonToken.START_ARRAY) {
                throw JacksonHelpers.createMalformedException(parser, "Item data should be an array of values.");
            }

            current = new ItemDataArrayState(this, itemGroup);
            return current;
        }

        @Nullable
        public Object[] getCurrent() {
            // Null before the first row; afterwards it is the values of the most recent row,
            // including one still being filled.
            return (current == null) ? null : current.getValues();
        }

        public boolean isItemGroupTerminal() {
            return false;
        }

        public boolean isRecordTerminal() {
            return true;
        }

    }

    /**
     * Reads the items array, creating one Item per object and returning to the group when the
     * array closes.
     */
    private static final class ItemArrayState implements State {

        @Nonnull
        private final ItemGroupState parent;
        @Nonnull
        private final ItemGroup itemGroup;

        public ItemArrayState(@Nonnull ItemGroupState parent, @Nonnull ItemGroup itemGroup) {
            this.parent = parent;
            this.itemGroup = itemGroup;
        }

        @Nonnull
        public State next(@Nonnull JsonParser parser, @Nonnull DatasetJsonReaderOptions options) throws IOException {
            JsonToken token = JacksonHelpers.readNextToken(parser);
            if (token == JsonToken.END_ARRAY) {
                // Marking the schema read here is what allows a later itemData field.
                parent.markSchemaRead();
                return parent;
            }

            if (token != JsonToken.START_OBJECT) {
                throw JacksonHelpers.createMalformedException(parser, "An item should be an object.");
            }

            Item column = new Item();
            // Columns are added in array order, and that order fixes the index each row value
            // lands at.
            itemGroup.addItem(column);
            return new ItemState(this, column);
        }

        public boolean isItemGroupTerminal() {
            return false;
        }

        public boolean isRecordTerminal() {
            return false;
        }

    }

    /**
     * Copies one column object's scalar fields into its Item; a nested value throws.
     */
    private static final class ItemState implements State {

        @Nonnull
        private final State parent;
        @Nonnull
        private final Item item;

        public ItemState(@Nonnull State parent, @Nonnull Item item) {
            this.parent = parent;
            this.item = item;
        }

        @Nonnull
        public State next(@Nonnull JsonParser parser, @Nonnull DatasetJsonReaderOptions options) throws IOException {
            JsonToken token = JacksonHelpers.readNextToken(parser);
            if (token == JsonToken.END_OBJECT) {
                return parent;
            }

            if (token != JsonToken.FIELD_NAME) {
                throw JacksonHelpers.createExpectedFieldNameException(parser);
            }

            String fieldName = parser.getCurrentName();

            token = JacksonHelpers.readNextToken(parser);
            if (!token.isScalarValue()) {
                throw JacksonHelpers.createNonScalarValueException(parser, "item", fieldName);
            }

            item.setObject(fieldName, JacksonHelpers.getCurrentValue(parser, token));
            return this;
        }

        public boolean isItemGroupTerminal() {
            return false;
        }

        public boolean isRecordTerminal() {
            return false;
        }

    }

    /**
     * Fills one row with at most one value per column, in order.
     */
    private static final class ItemDataArrayState implements State {

        @Nonnull
        private final State parent;
        @Nonnull
        private final ItemGroup itemGroup;
        @Nonnull
        private final Object[] values;
        private int index;

        public ItemDataArrayState(@Nonnull State parent, @Nonnull ItemGroup itemGroup) {
            this.parent = parent;
            this.itemGroup = itemGroup;
            // Sized from the columns read so far; for example, 3 items give a 3-slot array with
            // every slot null.
            this.values = new Object[itemGroup.getItems().size()];
        }

        @Nonnull
        public Object[] getValues() {
            return values;
        }

        @Nonnull
        public State next(@Nonnull JsonParser parser, @Nonnull DatasetJsonReaderOptions options) throws IOException {
            JsonToken token = JacksonHelpers.readNextToken(parser);
            if (token == JsonToken.END_ARRAY) {
                // Rows are kept on the ItemGroup only when this option is set.
                if (options.isItemDataLinked()) {
                    itemGroup.addRecord(values);
                }

                return parent;
            }

            // The scalar check comes before the length check, so a nested value throws even past
            // the last column.
            if (!token.isScalarValue()) {
                throw JacksonHelpers.createNonScalarValueException(parser, "item data", null);
            }

            // Extra values are consumed and dropped, and short rows keep null tails. With 3
            // columns, [1,"a"] gives {1,"a",null} and [1,2,3,4] gives {1,2,3}.
            if (index >= values.length) {
                return this;
            }

            final Object value = JacksonHelpers.getCurrentValue(parser, token);
            values[index] = value;
            index++;
            return this;
        }

        public boolean isItemGroupTerminal() {
            return false;
        }

        public boolean isRecordTerminal() {
            return false;
        }

    }

}
