/*
 * Reads a controlled-terminology ODM XML document through a StAX stream and hands out one code
 * list per read() call. Parsing runs through a chain of state objects, each keeping a link to its
 * parent state, that mirrors the nesting of ODM, Study, MetaDataVersion, CodeList and the item
 * elements. Any element a state does not expect pushes an IgnoredState, which swallows the whole
 * subtree. Closing a CodeList yields a FoundState carrying the wrapped model; read() unpacks it,
 * stores it as current and resumes with the MetaDataVersion state. readMetadata() may be called
 * first to advance only until MetaDataVersion opens.
 */
package net.sollatro.drawsome.terminologies.cdisc.jaxp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import net.sollatro.drawsome.cdisc.metadata.DefineMetadataExtractor;
import net.sollatro.drawsome.cdisc.metadata.DefineVersion;
import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.models.odm.OdmCodeListModel;
import net.sollatro.drawsome.cdisc.terminologies.ControlledTerminologyReader;
import net.sollatro.drawsome.cdisc.terminologies.NciCodeStripper;
import net.sollatro.drawsome.cdisc.terminologies.OdmControlledTerminologyReader;
import net.sollatro.drawsome.cdisc.terminologies.TerminologyException;
import net.sollatro.drawsome.odm.models.AbstractContentElement;
import net.sollatro.drawsome.odm.models.AbstractElement;
import net.sollatro.drawsome.odm.models.Alias;
import net.sollatro.drawsome.odm.models.CdiscDefinition;
import net.sollatro.drawsome.odm.models.CdiscSynonym;
import net.sollatro.drawsome.odm.models.CodeList;
import net.sollatro.drawsome.odm.models.CodeListItem;
import net.sollatro.drawsome.odm.models.Decode;
import net.sollatro.drawsome.odm.models.EnumeratedItem;
import net.sollatro.drawsome.odm.models.GlobalVariables;
import net.sollatro.drawsome.odm.models.MetadataVersion;
import net.sollatro.drawsome.odm.models.OdmDocument;
import net.sollatro.drawsome.odm.models.OdmXmlNamespaces;
import net.sollatro.drawsome.odm.models.PreferredTerm;
import net.sollatro.drawsome.odm.models.ProtocolName;
import net.sollatro.drawsome.odm.models.Study;
import net.sollatro.drawsome.odm.models.StudyDescription;
import net.sollatro.drawsome.odm.models.StudyName;
import net.sollatro.drawsome.odm.models.TranslatedText;
import net.sollatro.drawsome.utils.StringSupport;
import net.sollatro.drawsome.utils.TransferableOwnership;
import net.sollatro.drawsome.xml.XmlFactory;

/**
 * Instances cannot be reused once the input ends or close() is called: both paths set state to
 * null, after which read() returns false.
 */
public final class DefaultOdmControlledTerminologyReader implements OdmControlledTerminologyReader {

    /**
     * Single StAX cursor shared by this reader and every state object; states read names,
     * attributes and text from wherever it currently points, so attributes must be captured while
     * a state handles the matching start element.
     */
    @Nonnull
    private final XMLStreamReader reader;
    /**
     * Captured the first time the parser enters the ODM element, by either readMetadata() or
     * read(); stays null if no top-level ODM element is found.
     */
    @Nullable
    private OdmDocument odmDocument;
    /**
     * State that will handle the next StAX event; null marks the reader as finished because the
     * input ran out, readMetadata() found no ODM element, or close() was called.
     */
    @Nullable
    private State state;
    /**
     * Code list returned by the last successful read(); cleared to null when read() reaches the
     * end of input or the reader is closed.
     */
    @Nullable
    private CodeListModel current;
    /**
     * Count of code lists delivered by read(), starting at 0, so after the first successful read()
     * it is 1 and works as the 1-based index of current.
     */
    private long recordNumber;
    /**
     * Set only by the Path factories, which open the stream themselves, so close() closes it; a
     * stream passed to the InputStream factories stays the caller's to close.
     */
    @Nullable
    private InputStream ownedInputStream;

    /**
     * Initialize a CDISC CT reader from the provided {@link InputStream} using the provided {@link OdmControlledTerminologyReaderOptions options}.
     *
     * @param inputStream The {@link InputStream} containing the CDISC CT data.
     */
    private DefaultOdmControlledTerminologyReader(@Nonnull final InputStream inputStream,
                                                  @Nonnull final OdmControlledTerminologyReaderOptions options) {
        try {
            XmlFactory xmlFactory = options.getXmlFactory();
            XMLInputFactory factory = xmlFactory.newXMLInputFactory();
            // Creating the stream reader only positions it at the start of the document; no
            // elements are consumed until readMetadata() or read() pulls events.
            this.reader = factory.createXMLStreamReader(inputStream);
            // Every parse begins in RootState, which waits for the ODM start element.
            this.state = new RootState(this.reader, options);
        } catch (final XMLStreamException xse) {
            // XMLStreamException is checked, so it is wrapped in TerminologyException, the
            // exception type the reader's methods declare.
            throw new TerminologyException("Failed to open the CT file.", xse);
        }
    }

    /**
     * Initialize a CDISC CT reader from the provided {@link InputStream} using default settings.
     *
     * @param inputStream The {@link InputStream} containing the CDISC CT data.
     *
     * @return The {@link ControlledTerminologyReader}.
     */
    @Nonnull
    public static ControlledTerminologyReader newInstance(@Nonnull final InputStream inputStream) {
        // Null options select the defaults built by the two-argument overload.
        return newInstance(inputStream, null);
    }

    /**
     * Initialize a CDISC CT reader from the provided {@link InputStream} using the provided {@link OdmControlledTerminologyReaderOptions options}.
     *
     * @param inputStream The {@link InputStream} containing the CDISC CT data.
     * @param options A {@link OdmControlledTerminologyReaderOptions} or {@code null} to use the defaults.
     *
     * @return The {@link OdmControlledTerminologyReader}.
     */
    @Nonnull
    public static OdmControlledTerminologyReader newInstance(@Nonnull final InputStream inputStream,
                                                             @Nullable final OdmControlledTerminologyReaderOptions options) {
        Objects.requireNonNull(inputStream);
        // A null options argument is replaced by a freshly built default object, so the states
        // never see null options.
        final OdmControlledTerminologyReaderOptions localOptions = options == null ? OdmControlledTerminologyReaderOptions.builder().build() : options;
        return new DefaultOdmControlledTerminologyReader(inputStream, localOptions);
    }

    @Nonnull
    public static OdmControlledTerminologyReader newInstance(@Nonnull final Path path) {
        return newInstance(path, null);
    }

    @Nonnull
    public static OdmControlledTerminologyReader newInstance(@Nonnull final Path path,
                                                             @Nullable final OdmControlledTerminologyReaderOptions options) {
        Objects.requireNonNull(path);
        final OdmControlledTerminologyReaderOptions localOptions = options == null ? OdmControlledTerminologyReaderOptions.builder().build() : options;
        // The stream is wrapped in TransferableOwnership for the span of construction, so that a
        // constructor failure happens before transfer() is called.
        try (final TransferableOwnership<InputStream> inputstreamOwner = new TransferableOwnership<>(Files.newInputStream(path))) {
            final DefaultOdmControlledTerminologyReader reader = new DefaultOdmControlledTerminologyReader(inputstreamOwner.get(), localOptions);
            // The reader records the stream before transfer() hands responsibility for it over, so
            // the reader's own close() is what closes it afterwards.
            reader.ownedInputStream = inputstreamOwner.get();
            inputstreamOwner.transfer();
            return reader;
        } catch (final Exception exception) {
            // Catching Exception means an IOException from opening the file and a
            // TerminologyException thrown by the constructor are both wrapped in a new
            // TerminologyException with this message.
            throw new TerminologyException("Failed to open the controlled terminology file.", exception);
        }
    }

    @Override
    @Nullable
    public OdmDocument getOdmDocument() {
        // Null until readMetadata() or read() has entered the ODM element.
        return this.odmDocument;
    }

    /**
     * Attempts to retrieve only the {@link OdmDocument} metadata from the controlled terminology.
     *
     * @return {@code true} if the metadata was found, {@code false} otherwise.
     */
    @Override
    public boolean readMetadata() throws TerminologyException {
        // Returns at once when the document is already known, so a call after read() has passed
        // the ODM element consumes no further events.
        if (this.odmDocument != null) return true;
        if (this.state == null) return false;
        try {
            while (this.reader.hasNext()) {
                final int eventType = this.reader.next();
                this.state = this.state.processEvent(eventType);
                // The document is taken from the OdmState created for the ODM start tag, so it
                // already holds the root attributes; it is captured only once.
                if ((this.state instanceof OdmState) && (this.odmDocument == null)) {
                    final OdmState odmState = (OdmState) this.state;
                    this.odmDocument = odmState.getOdmDocument();
                } else if (this.state instanceof MetadataVersionState) {
                    break;
                }
            }
            // Without an ODM element the input counts as exhausted: clearing state makes later
            // read() calls return false at once.
            if (this.odmDocument == null) {
                this.state = null;
                return false;
            }
            // Also returns true when the input ends after the ODM element but before any
            // MetaDataVersion.
            return true;
        } catch (final XMLStreamException xse) {
            throw new TerminologyException("An error occurred while retrieving the terminology metadata.", xse);
        }
    }

    /**
     * Moves to the next record in the CDISC CT.
     *
     * @return {@code true} if the reader is still pointing to a record, {@code false} otherwise.
     *
     * @throws TerminologyException The reader failed to retrieve the next object.
     */
    @Override
    public boolean read() throws TerminologyException {
        // After the end of input, a failed readMetadata() or close(), no more events are pulled.
        if (this.state == null) return false;
        try {
            while (this.reader.hasNext()) {
                final int eventType = this.reader.next();
                this.state = this.state.processEvent(eventType);
                // read() captures the document itself too, so readMetadata() is optional and only
                // lets callers see metadata before the first record.
                if ((this.state instanceof OdmState) && (this.odmDocument == null)) {
                    final OdmState odmState = (OdmState) this.state;
                    this.odmDocument = odmState.getOdmDocument();
                } else if (this.state instanceof FoundState) {
                    final FoundState foundState = (FoundState) this.state;
                    this.current = foundState.getCodeList();
                    // The next state is the MetaDataVersion state, so the following call continues
                    // with the siblings after the CodeList.
                    this.state = foundState.getNextState();
                    this.recordNumber += 1L;
                    return true;
                }
            }
            // At the end of the event stream, current and state are cleared, so later calls return
            // false without touching the stream.
            this.current = null;
            this.state = null;
            return false;
        } catch (final XMLStreamException xse) {
            throw new TerminologyException("An error occurred while retrieving the next CT record.", xse);
        }
    }

    /**
     * Returns the current record in the data set.
     *
     * @return The current record in the data set or {@code null} if the reader is not pointing to a record.
     */
    @Nullable
    @Override
    public CodeListModel getCurrent() {
        // Null before the first read() and after read() has returned false or close() was called.
        return this.current;
    }

    /**
     * Closes the CT data.
     *
     * @throws TerminologyException The reader failed to close the underlying resources.
     */
    @Override
    public void close() throws TerminologyException {
        try {
            // Clearing state first makes read() and readMetadata() return false after close, even
            // if releasing the resources throws.
            this.state = null;
            this.current = null;
            // The inner finally closes the owned stream even when closing the stream reader
            // throws; closing an XMLStreamReader does not close its underlying source, so this
            // step is what releases the file for Path-based readers.
            try {
                reader.close();
            } finally {
                if (this.ownedInputStream != null) {
                    this.ownedInputStream.close();
                }
            }
        } catch (XMLStreamException | IOException xse) {
            // If both closes fail, the exception from the finally block is the one wrapped, since
            // it replaces the one raised in the try block.
            throw new TerminologyException("Failed to close the CT file.", xse);
        }

    }

    @Override
    public long getRecordNumber() {
        // Zero until the first successful read().
        return recordNumber;
    }

    /**
     * Base of every parsing state except FoundState: it dispatches StAX events to start, text and
     * end hooks and copies attributes into ODM model elements. Each subclass keeps its parent and
     * returns it from processEndElement(), which keeps the state chain in step with element depth.
     */
    private static abstract class BaseState implements State {
        @Nonnull
        private final XMLStreamReader reader;
        @Nonnull
        private final OdmControlledTerminologyReaderOptions options;

        private BaseState(@Nonnull final XMLStreamReader reader, @Nonnull final OdmControlledTerminologyReaderOptions options) {
            this.reader = reader;
            this.options = options;
        }

        @Nonnull
        protected XMLStreamReader getReader() {
            return this.reader;
        }

        @Nonnull
        protected OdmControlledTerminologyReaderOptions getOptions() {
            return this.options;
        }

        @Override
        @Nonnull
        public final State processEvent(final int eventType) {
            // Each start element returns one new state, an IgnoredState for unknown elements, and
            // each end element returns to the parent, so the chain depth tracks the XML element
            // depth.
            switch (eventType) {
                case XMLStreamConstants.START_ELEMENT:
                    if (this.reader.hasName()) {
                        // The prefix is resolved to its namespace URI and translated through
                        // OdmXmlNamespaces, so subclasses see the translated prefix rather than
                        // whatever prefix the file declared.
                        final String prefix = this.reader.getPrefix();
                        final String url = this.reader.getNamespaceURI(prefix);
                        final String translatedPrefix = OdmXmlNamespaces.translateXmlNamespacePrefix(prefix, url);
                        final String localName = this.reader.getLocalName();
                        // Of the subclasses, only EnumeratedItemState uses the prefix; the others
                        // match on the local name alone.
                        return processStartElement(translatedPrefix, localName);
                    } else {
                        return this;
                    }
                case XMLStreamConstants.CHARACTERS:
                    // Only CHARACTERS events reach processText, and only for states that opt in
                    // through supportsText(); other states drop the text.
                    if (this.supportsText() && this.reader.hasText()) {
                        return this.processText(this.reader.getText());
                    } else {
                        return this;
                    }
                case XMLStreamConstants.END_ELEMENT:
                    return this.processEndElement();
                default:
                    // other events are skipped
                    return this;
            }
        }

        /**
         * ContentState is the only subclass that overrides this to return true.
         */
        protected boolean supportsText() {
            return false;
        }

        @Nonnull
        protected abstract State processStartElement(@Nullable final String prefix,
                                                     @Nonnull final String name);

        @Nonnull
        protected abstract State processEndElement();

        @Nonnull
        protected State processText(@Nonnull String text) {
            return this;
        }

        /**
         * Must be called while the reader sits on the Alias start tag, because the attributes are
         * read from the current event.
         */
        @Nonnull
        protected Alias getAlias() {
            final Alias alias = new Alias();
            this.setAttributes(alias);
            return alias;
        }

        /**
         * Attributes are stored by qualified name, so an attribute whose namespace translates to a
         * prefix is stored as prefix:LocalName, while one left without a prefix is stored as just
         * LocalName.
         */
        protected void setAttributes(@Nonnull final AbstractElement element) {
            final int attributeCount = this.reader.getAttributeCount();
            for (int index = 0; index != attributeCount; ++index) {
                final String name = getQualifiedAttributeName(index);
                final String value = this.reader.getAttributeValue(index);
                element.setString(name, value);
            }
        }

        @Nonnull
        private String getQualifiedAttributeName(int index) {
            // An absent prefix is normalised first; an empty prefix is then resolved against the
            // current element's own namespace URI, a non-empty one through the in-scope namespace
            // bindings.
            String prefix = StringSupport.defaultIfNull(this.reader.getAttributePrefix(index));
            String url = prefix.isEmpty() ? this.reader.getNamespaceURI() : this.reader.getNamespaceURI(prefix);
            // Translation may give even an unprefixed attribute a prefix, which is why the empty
            // case is checked again after this step.
            prefix = OdmXmlNamespaces.translateXmlNamespacePrefix(prefix, url);
            // if there's still no prefix then assume it's the default namespace
            if (!prefix.isEmpty()) return prefix + ":" + this.reader.getAttributeLocalName(index);
            return this.reader.getAttributeLocalName(index);
        }
    }

    /**
     * Swallows an unwanted element and all its descendants: nested starts push further
     * IgnoredStates and each end pops one, so the parent regains control exactly at the ignored
     * element's end tag. Text inside is dropped because supportsText() stays false.
     */
    private static final class IgnoredState extends BaseState {
        @Nonnull
        private final State previousState;

        private IgnoredState(@Nonnull final BaseState previousState) {
            super(previousState.getReader(), previousState.getOptions());
            this.previousState = previousState;
        }

        @Nonnull
        @Override
        protected State processStartElement(@Nullable String prefix, @Nonnull String name) {
            return new IgnoredState(this);
        }

        @Nonnull
        @Override
        protected State processEndElement() {
            return previousState;
        }
    }

    /**
     * Active outside any ODM element; ODM is recognised by local name only, whatever its
     * namespace.
     */
    private static final class RootState extends BaseState {
        private RootState(@Nonnull final XMLStreamReader reader, @Nonnull final OdmControlledTerminologyReaderOptions options) {
            super(reader, options);
        }

        @Nonnull
        @Override
        protected State processStartElement(@Nullable String prefix, @Nonnull String name) {
            if (name.equals("ODM")) {
                // Attributes are copied before OdmState is built, because its constructor reads
                // the NCI flag from the document.
                final OdmDocument document = new OdmDocument();
                this.setAttributes(document);
                return new OdmState(this, document);
            } else {
                // Any other top-level element is skipped with its whole subtree, so an ODM element
                // nested inside a different root element is never reached.
                return new IgnoredState(this);
            }
        }

        @Nonnull
        @Override
        protected State processEndElement() {
            // An end element reaching the root state leaves it unchanged.
            return this;
        }
    }

    private static final class OdmState extends BaseState {
        @Nonnull
        private final RootState rootState;
        @Nonnull
        private final OdmDocument odmDocument;

        /**
         * NCI flag read once from the root attributes and passed down through Study to
         * MetaDataVersion.
         */
        private final boolean nci;

        private OdmState(@Nonnull final RootState rootState, @Nonnull final OdmDocument odmDocument) {
            super(rootState.getReader(), rootState.getOptions());
            this.rootState = rootState;
            this.odmDocument = odmDocument;
            this.nci = odmDocument.isNciThesaurus();
        }

        @Nonnull
        public OdmDocument getOdmDocument() {
            return this.odmDocument;
        }

        @Nonnull
        public DefineVersion getDefineVersion() {
            // Recomputed from the document on every call; MetadataVersionState calls it once and
            // caches the result.
            return DefineMetadataExtractor.getDefineVersion(this.odmDocument);
        }

        @Nonnull
        @Override
        protected State processStartElement(@Nullable String prefix, @Nonnull String name) {
            if (name.equals("Study")) {
                final Study study = new Study();
                this.setAttributes(study);
                // The Study is attached as soon as it opens, so its children fill an object
                // already reachable from the document.
                odmDocument.setStudy(study);
                return new StudyState(this, study, nci);
            } else {
                return new IgnoredState(this);
            }
        }

        @Nonnull
        @Override
        protected State processEndElement() {
            // Closing ODM returns to RootState; a later ODM element would build a new document,
            // but the reader keeps the first one it captured.
            return this.rootState;
        }
    }

    private static final class StudyState extends BaseState {
        @Nonnull
        private final OdmState odmState;
        @Nonnull
        private final Study study;

        private final boolean nci;

        private StudyState(@Nonnull final OdmState odmState, @Nonnull final Study study, boolean nci) {
            super(odmState.getReader(), odmState.getOptions());
            this.odmState = odmState;
            this.study = study;
            this.nci = nci;
        }

        @Nonnull
        public DefineVersion getDefineVersion() {
            return this.odmState.getDefineVersion();
        }

        @Nonnull
        @Override
        protected State processStartElement(@Nullable String prefix, @Nonnull String name) {
            if (name.equals("GlobalVariables")) {
                final GlobalVariables globalVariables = new GlobalVariables();
                this.setAttributes(globalVariables);
                // GlobalVariables is attached before its children are parsed; each child's content
                // state fills it in as that child closes.
                this.study.setGlobalVariables(globalVariables);
                return new GlobalVariablesState(this, globalVariables);
            } else if (name.equals("MetaDataVersion")) {
                final MetadataVersion metadataVersion = new MetadataVersion();
                // MetaDataVersion attributes are copied before the state is built, because its
                // constructor reads the define version from them.
                this.setAttributes(metadataVersion);
                this.study.setMetadataVersion(metadataVersion);
                return new MetadataVersionState(this, metadataVersion, nci);
            } else {
                return new IgnoredState(this);
            }
        }

        @Nonnull
        @Override
        protected State processEndElement() {
            return this.odmState;
        }
    }

    private static final class GlobalVariablesState extends BaseState {
        @Nonnull
        private final StudyState studyState;
        @Nonnull
        private final GlobalVariables globalVariables;

        private GlobalVariablesState(@Nonnull final StudyState studyState, @Nonnull final GlobalVariables globalVariables) {
            super(studyState.getReader(), studyState.getOptions());
            this.studyState = studyState;
            this.globalVariables = globalVariables;
        }

        @Nonnull
        @Override
        protected State processStartElement(@Nullable String prefix, @Nonnull String name) {
            switch (name) {
                case "StudyName":
                    // Each recognised child becomes a ContentState that builds a new element,
                    // stores its text and hands it to the matching GlobalVariables setter when the
                    // child closes; any other child is skipped.
                    return new ContentState<>(this, StudyName::new, AbstractContentElement::setElementContent, globalVariables::setStudyName);
                case "StudyDescription":
                    return new ContentState<>(this, StudyDescription::new, AbstractContentElement::setElementContent, globalVariables::setStudyDescription);
                case "ProtocolName":
                    return new ContentState<>(this, ProtocolName::new, AbstractContentElement::setElementContent, globalVariables::setProtocolName);
                default:
                    return new IgnoredState(this);
            }
        }

        @Nonnull
        @Override
        protected State processEndElement() {
            return this.studyState;
        }
    }

    private static final class MetadataVersionState extends BaseState {
        @Nonnull
        private final StudyState studyState;
        @Nonnull
        private final MetadataVersion version;
        /**
         * Define version shared by every code list wrapped inside this MetaDataVersion.
         */
        @Nonnull
        private final DefineVersion defineVersion;

        private final boolean nci;

        private MetadataVersionState(@Nonnull final StudyState studyState, @Nonnull final MetadataVersion version, boolean nci) {
            super(studyState.getReader(), studyState.getOptions());
            this.studyState = studyState;
            this.version = version;
            // Taken when MetaDataVersion opens, from the document as it is filled at that moment.
            this.defineVersion = studyState.getDefineVersion();
            // NCI handling applies only when the document is flagged NCI and this MetaDataVersion
            // has no define version of its own; an NCI file whose MetaDataVersion carries one
            // gives nci false for all its code lists.
            this.nci = nci && version.getDefineVersion() == null;
        }

        @Nonnull
        public DefineVersion getDefineVersion() {
            return this.defineVersion;
        }

        @Nonnull
        @Override
        protected State processStartElement(@Nullable String prefix, @Nonnull String name) {
            if (name.equals("CodeList")) {
                final CodeList codeList = new CodeList();
                this.setAttributes(codeList);
                // With linking enabled each parsed code list is also added to the MetadataVersion,
                // which then grows with the file; otherwise the MetadataVersion does not collect
                // them.
                if (this.getOptions().isCodeListLinked()) {
                    this.version.addCodeList(codeList);
                }
                if (this.getOptions().isNciCodeStrippedFromCodeListOid()) {
                    // The OID is stripped after the attributes are copied, since setAttributes
                    // would otherwise overwrite the stripped value.
                    codeList.setOid(NciCodeStripper.strip(codeList.getOid()));
                }

                return new CodeListState(this, codeList, nci);
            } else {
                return new IgnoredState(this);
            }
        }

        @Nonnull
        @Override
        protected State processEndElement() {
            // Closing MetaDataVersion returns to the Study state, where a further MetaDataVersion
            // would start again.
            return this.studyState;
        }
    }

    private static final class CodeListState extends BaseState {
        @Nonnull
        private final MetadataVersionState metadataVersionState;
        @Nonnull
        private final CodeList codeList;

        private final boolean nci;

        private CodeListState(@Nonnull final MetadataVersionState metadataVersionState, @Nonnull final CodeList codeList, boolean nci) {
            super(metadataVersionState.getReader(), metadataVersionState.getOptions());
            this.metadataVersionState = metadataVersionState;
            this.codeList = codeList;
            this.nci = nci;
        }

        private void addCodeListItem(@Nonnull final CodeListItem codeListItem) {
            this.codeList.addCodeListItem(codeListItem);
        }

        private void addEnumeratedItem(@Nonnull final EnumeratedItem enumeratedItem) {
            this.codeList.addEnumeratedItem(enumeratedItem);
        }

        @Nonnull
        @Override
        protected State processStartElement(@Nullable String prefix, @Nonnull String name) {
            switch (name) {
                case "CodeListItem": {
                    final CodeListItem codeListItem = new CodeListItem();
                    this.setAttributes(codeListItem);
                    return new CodeListItemState(this, codeListItem);
                }
                case "EnumeratedItem": {
                    final EnumeratedItem enumeratedItem = new EnumeratedItem();
                    this.setAttributes(enumeratedItem);
                    return new EnumeratedItemState(this, enumeratedItem);
                }
                case "Alias":
                    // Alias attributes are read now, while the reader is on its start tag; the
                    // IgnoredState then consumes the Alias end tag and any children.
                    this.codeList.setAlias(this.getAlias());
                    return new IgnoredState(this);
                default:
                    return new IgnoredState(this);
            }
        }

        @Nonnull
        @Override
        protected State processEndElement() {
            // The finished CodeList, even one without items, is wrapped with the cached define
            // version and NCI flag.
            final DefineVersion defineVersion = this.metadataVersionState.getDefineVersion();
            final CodeListModel codeListModel = OdmCodeListModel.wrap(defineVersion, codeList, nci);
            // The FoundState resumes at the MetaDataVersion state, skipping this CodeListState,
            // which is no longer needed; read() takes the FoundState on its very next check.
            return new FoundState(this.metadataVersionState, codeListModel);
        }
    }

    private static final class CodeListItemState extends BaseState {
        @Nonnull
        private final CodeListState codeListState;
        @Nonnull
        private final CodeListItem codeListItem;

        private CodeListItemState(@Nonnull final CodeListState codeListState, @Nonnull final CodeListItem codeListItem) {
            super(codeListState.getReader(), codeListState.getOptions());
            this.codeListState = codeListState;
            this.codeListItem = codeListItem;
        }

        private void setDecode(@Nullable Decode decode) {
            this.codeListItem.setDecode(decode);
        }

        @Nonnull
        @Override
        protected State processStartElement(@Nullable String prefix, @Nonnull String name) {
            switch (name) {
                case "Decode": {
                    final Decode decode = new Decode();
                    this.setAttributes(decode);
                    return new DecodeState(this, decode);
                }
                case "Alias":
                    // Same attribute capture as for a CodeList Alias: read on the start tag, then
                    // the element itself is skipped.
                    this.codeListItem.setAlias(this.getAlias());
                    return new IgnoredState(this);
                default:
                    return new IgnoredState(this);
            }
        }

        @Nonnull
        @Override
        protected State processEndElement() {
            // The item is added only when its end tag arrives, so its Decode and Alias are already
            // set by then.
            this.codeListState.addCodeListItem(this.codeListItem);
            return this.codeListState;
        }
    }

    private static final class DecodeState extends BaseState {
        @Nonnull
        private final CodeListItemState codeListItemState;
        @Nonnull
        private final Decode decode;

        private DecodeState(@Nonnull final CodeListItemState codeListItemState, @Nonnull final Decode decode) {
            super(codeListItemState.getReader(), codeListItemState.getOptions());
            this.codeListItemState = codeListItemState;
            this.decode = decode;
        }

        @Nonnull
        @Override
        protected State processStartElement(@Nullable String prefix, @Nonnull String name) {
            if (name.equals("TranslatedText")) {
                final TranslatedText translatedText = new TranslatedText();
                this.setAttributes(translatedText);
                // ContentState builds its own TranslatedText through the factory, copies the
                // attributes itself and adds the element to the decode when it closes; several
                // TranslatedText children each call addTranslatedText.
                return new ContentState<>(this, TranslatedText::new, AbstractContentElement::setElementContent, this.decode::addTranslatedText);
            } else {
                return new IgnoredState(this);
            }
        }

        @Nonnull
        @Override
        protected State processEndElement() {
            // The decode is attached to the item only when Decode closes, after all its
            // TranslatedText children have been added.
            this.codeListItemState.setDecode(decode);
            return this.codeListItemState;
        }
    }

    /**
     * Collects the text of one leaf element into a model element built by a factory, then hands
     * the element to its parent through elementSetter when the element closes.
     */
    private static final class ContentState<T extends AbstractElement> extends BaseState {
        @Nonnull
        private final BaseState previousState;
        @Nonnull
        private final BiConsumer<T, String> contentSetter;
        @Nonnull
        private final Consumer<T> elementSetter;
        @Nonnull
        private final StringBuilder contentBuilder = new StringBuilder();
        @Nonnull
        private final T element;

        private ContentState(@Nonnull final BaseState previousState,
                            @Nonnull final Supplier<T> factory,
                            @Nonnull final BiConsumer<T, String> contentSetter,
                            @Nonnull final Consumer<T> elementSetter) {
            super(previousState.getReader(), previousState.getOptions());
            this.previousState = previousState;
            this.contentSetter = contentSetter;
            this.elementSetter = elementSetter;
            this.element = factory.get();
            // This works only because the state is created inside processStartElement, while the
            // reader still points at this element's start tag.
            this.setAttributes(this.element);
        }

        @Nonnull
        @Override
        protected State processStartElement(@Nullable String prefix, @Nonnull String name) {
            // Child elements are skipped, and their text is not collected because IgnoredState
            // does not accept text.
            return new IgnoredState(this);
        }

        @Nonnull
        @Override
        protected State processEndElement() {
            // The text goes through StringSupport.stripToNull before it is set; the content setter
            // runs before the element setter, so the parent receives the element with its content
            // already in place.
            final String content = StringSupport.stripToNull(contentBuilder.toString());
            this.contentSetter.accept(this.element, content);
            this.elementSetter.accept(this.element);
            return previousState;
        }

        @Override
        protected boolean supportsText() {
            return true;
        }

        @Override
        protected @Nonnull State processText(@Nonnull String text) {
            this.contentBuilder.append(text);
            return this;
        }
    }

    private static final class EnumeratedItemState extends BaseState {
        @Nonnull
        private final CodeListState codeListState;
        @Nonnull
        private final EnumeratedItem enumeratedItem;

        private EnumeratedItemState(@Nonnull final CodeListState codeListState, @Nonnull final EnumeratedItem enumeratedItem) {
            super(codeListState.getReader(), codeListState.getOptions());
            this.codeListState = codeListState;
            this.enumeratedItem = enumeratedItem;
        }

        @Nonnull
        @Override
        protected State processStartElement(@Nullable String prefix, @Nonnull String name) {
            // Unlike the other states, matching uses the translated prefix: an empty prefix gives
            // the bare name and otherwise prefix:name, so NCI elements match only when their
            // namespace translates to nciodm, and Alias only when it has no prefix.
            final String qualifiedName = StringSupport.isBlank(prefix) ? name : prefix + ":" + name;
            switch (qualifiedName) {
                case "Alias":
                    this.enumeratedItem.setAlias(this.getAlias());
                    return new IgnoredState(this);
                case "nciodm:CDISCSynonym":
                    // Synonyms are added one per element, while the definition and preferred term
                    // go through setters.
                    return new ContentState<>(this, CdiscSynonym::new, AbstractContentElement::setElementContent, this.enumeratedItem::addCdiscSynonym);
                case "nciodm:CDISCDefinition":
                    return new ContentState<>(this, CdiscDefinition::new, AbstractContentElement::setElementContent, this.enumeratedItem::setCdiscDefinition);
                case "nciodm:PreferredTerm":
                    return new ContentState<>(this, PreferredTerm::new, AbstractContentElement::setElementContent, this.enumeratedItem::setPreferredTerm);
                default:
                    return new IgnoredState(this);
            }
        }

        @Nonnull
        @Override
        protected State processEndElement() {
            // Added when EnumeratedItem closes, after its Alias and NCI children have been
            // applied.
            this.codeListState.addEnumeratedItem(this.enumeratedItem);
            return this.codeListState;
        }
    }

    /**
     * Marker state rather than a parser: it carries a finished code list model and the state to
     * resume from, and read() swaps it for nextState before pulling another event.
     */
    private static final class FoundState implements State {
        @Nonnull
        private final State nextState;
        @Nonnull
        private final CodeListModel codeList;

        private FoundState(@Nonnull final State nextState,
                           @Nonnull final CodeListModel codeList) {
            this.nextState = nextState;
            this.codeList = codeList;
        }

        @Nonnull
        private CodeListModel getCodeList() {
            return this.codeList;
        }

        @Nonnull
        private State getNextState() {
            return this.nextState;
        }

        @Nonnull
        @Override
        public State processEvent(int eventType) {
            // Any event handed to a FoundState fails with IllegalStateException.
            throw new IllegalStateException("Calling processEvent on FoundState.");
        }
    }

    /**
     * Each call handles one StAX event and returns the state for the next one, which may be the
     * same state, a child, the parent or a FoundState.
     */
    private interface State {
        @Nonnull
        State processEvent(final int eventType);
    }
}
