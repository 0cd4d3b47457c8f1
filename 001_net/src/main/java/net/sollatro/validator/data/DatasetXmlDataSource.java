/*
 * Turns a Dataset-XML document into variables and records for the validator's data source
 * framework. The constructor only checks the file and stores its size. parseVariables then parses
 * the whole document once, fixes the variable list from the define.xml and the records, and keeps
 * an iterator over the ItemGroupData, which parseRecords drains in batches. The names map, ordered
 * by first appearance, decides each record's key order, and the numeric set decides which values
 * become numbers. Nothing stays open between calls, so close has nothing to release.
 */
package net.sollatro.validator.data;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.sollatro.drawsome.odm.jaxp.DefaultOdmModelParser;
import net.sollatro.drawsome.odm.models.DatasetXmlData;
import net.sollatro.drawsome.odm.models.Item;
import net.sollatro.drawsome.odm.models.ItemGroup;
import net.sollatro.drawsome.odm.models.ItemGroupData;
import net.sollatro.drawsome.odm.models.LocalizedTextElement;
import net.sollatro.drawsome.odm.models.MetadataVersion;
import net.sollatro.drawsome.odm.models.OdmDocument;
import net.sollatro.validator.api.model.SourceDetails;
import net.sollatro.validator.api.model.SourceOptions;
import net.sollatro.validator.util.StringMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a Dataset-XML file through the ODM reader: each ItemGroupData of its ClinicalData (or
 * ReferenceData) is a record, each ItemData a value; a variable without ItemData in a record is
 * missing there. With a define.xml (the validation property {@link #DEFINE_PROPERTY}) the
 * variables are those of the records' ItemGroupDef, named, typed and labelled by their ItemDefs;
 * without one, the ItemOIDs of the records in order, named after their last part
 * ("IT.DM.USUBJID" gives USUBJID), as text.
 */
public final class DatasetXmlDataSource extends AbstractDataSource {
    /** The validation property that names the define.xml of the datasets. */
    public static final String DEFINE_PROPERTY = "Parser.Define";

    private static final Logger LOGGER = LoggerFactory.getLogger(DatasetXmlDataSource.class);

    private final Path source;

    /** The variable names by ItemOID, in the order of the variables. */
    private final Map<String, String> names = new LinkedHashMap<>();
    /**
     * ItemOIDs that the define.xml types integer or float; only their values are tried as numbers.
     */
    private final Set<String> numeric = new HashSet<>();
    /**
     * Set by parseVariables and advanced by parseRecords. It is null before parseVariables runs,
     * so parseRecords needs that call first.
     */
    private Iterator<ItemGroupData> groups;

    /**
     * Only checks the path and stores the file size; the document is not parsed until
     * parseVariables.
     */
    public DatasetXmlDataSource(SourceOptions options, DataEntryFactory factory) throws InvalidDataException {
        super(options, factory, options.getCharset());
        this.source = Paths.get(options.getSource());
        if (!Files.isRegularFile(source)) {
            throw new InvalidDataException(InvalidDataException.Codes.MissingSource,
                    "The source file is missing or is not a file");
        }
        try {
            this.entity.setProperty(SourceDetails.Property.FileSize, Files.size(source));
        } catch (IOException exception) {
            throw new InvalidDataException(InvalidDataException.Codes.CannotParseSource,
                    "Failed to open the Dataset-XML file.");
        }
    }

    @Override
    protected void parseVariables() throws InvalidDataException {
        // The define.xml is read before the dataset, so a broken define.xml fails with its own
        // message before the dataset is touched.
        MetadataVersion define = readDefine();
        try {
            DatasetXmlData data = dataOf(read(source));
            if (define != null) {
                // The group comes from the first record that carries an ItemGroupOID. When no
                // record carries one, or the define.xml has no group with that OID, the group
                // named like the source options is used instead; orElse evaluates that name lookup
                // in every case.
                ItemGroup group = data.getItemGroupData().stream().map(ItemGroupData::getItemGroupOid)
                        .filter(Objects::nonNull).findFirst().map(define::getItemGroupByOid)
                        .orElse(define.getItemGroupByName(options.getName()));
                if (group != null) {
                    String label = LocalizedTextElement.toString(group.getDescription());
                    entity.setProperty(SourceDetails.Property.Label, label);
                    entity.setProperty(SourceDetails.Property.DatasetLabel, label);
                    // The group's ItemRefs fix the first variables, in the group's order.
                    group.getItemReferences().forEach(reference -> addVariable(define, reference.getItemOid()));
                }
            }
            // Every ItemOID seen in any record is added too, and addVariable skips the ones
            // already known. With ItemRefs A and B and records holding B and C, the order is A, B,
            // C. Without a define.xml this is the only source of variables, in order of first
            // appearance.
            data.getItemGroupData().forEach(record -> record.getItemData().forEach(item -> addVariable(define, item.getItemOid())));
            // The parsed document stays in memory, and parseRecords walks this iterator over it.
            groups = data.getItemGroupData().iterator();
        } catch (IOException | RuntimeException exception) {
            // Any parser failure, including the NullPointerException from dataOf, is reported as
            // CannotParseSource; the cause goes only to the debug log.
            LOGGER.debug("Failed to read {}", options.getSource(), exception);
            throw new InvalidDataException(InvalidDataException.Codes.CannotParseSource,
                    "The file is not a Dataset-XML file.");
        }
        // Reached when the document parses but no variable was found, for example an empty
        // ClinicalData without a matching group.
        if (names.isEmpty()) {
            throw new InvalidDataException(InvalidDataException.Codes.NoVariables,
                    "The Dataset-XML file has no variables.");
        }
    }

    /**
     * The define.xml's metadata version, null without a define.xml.
     */
    private MetadataVersion readDefine() throws InvalidDataException {
        // The path comes from the factory's options, not from this source's options.
        String define = factory.getOptions().getProperty(DEFINE_PROPERTY);
        if (define == null) {
            return null;
        }
        try {
            OdmDocument document = read(Paths.get(define));
            return document.getStudy().getMetadataVersion();
        } catch (IOException | RuntimeException exception) {
            LOGGER.debug("Failed to read the define.xml {}", define, exception);
            throw new InvalidDataException(InvalidDataException.Codes.CannotParseSource,
                    "Failed to read the define.xml " + define);
        }
    }

    /**
     * Records the name and metadata for an ItemOID once; a later call for the same OID keeps the
     * first result.
     */
    private void addVariable(MetadataVersion define, String oid) {
        if (names.containsKey(oid)) {
            return;
        }
        Item item = define == null ? null : define.getItemByOid(oid);
        if (item == null) {
            // An ItemOID that the define.xml lacks, or any ItemOID when there is no define.xml, is
            // named by its last dot-separated part in upper case. It is kept as text with no
            // length, label or format. An OID without dots is used whole, so "age" gives AGE.
            String[] parts = oid.split("\\.");
            names.put(oid, parts[parts.length - 1].toUpperCase());
            metadata.add(names.get(oid), "Char", null, null, null, null);
            return;
        }
        // Only the exact data types integer and float count as numeric; any other type, including
        // the same words in another case, stays Char.
        boolean isNumeric = "integer".equals(item.getDataType()) || "float".equals(item.getDataType());
        if (isNumeric) {
            numeric.add(oid);
        }
        // The ItemDef's Name is used as it stands, without upper-casing.
        names.put(oid, item.getName());
        metadata.add(item.getName(), isNumeric ? "Num" : "Char", item.getLength(),
                LocalizedTextElement.toString(item.getDescription()), item.getDisplayFormat(), null);
    }

    @Override
    protected List<DataRecord> parseRecords(int recordCount) {
        // Takes at most recordCount records from the iterator. When the iterator runs dry first,
        // markComplete is called and the shorter list is returned. If exactly recordCount records
        // remain, markComplete is left to the next call, which returns an empty list.
        List<DataRecord> records = new ArrayList<>(recordCount);
        for (int i = 0; i < recordCount; i++) {
            if (!groups.hasNext()) {
                markComplete();
                return records;
            }
            records.add(parseRecord(groups.next()));
            next();
        }
        return records;
    }

    private DataRecord parseRecord(ItemGroupData group) {
        // ItemData are keyed by ItemOID; if one OID appears twice in a record, the later value
        // wins.
        Map<String, String> values = new HashMap<>();
        group.getItemData().forEach(item -> values.put(item.getItemOid(), item.getValue()));
        StringMap.Builder<DataEntry> record = StringMap.builder();
        // Every known variable gets an entry, in the order of names, so all records have the same
        // keys. A variable the record lacks gets entry(oid, null).
        names.forEach((oid, name) -> record.put(name, entry(oid, values.get(oid))));
        return newRecord(record.build());
    }

    /**
     * A number for a variable the define.xml types integer or float; a value that is no number
     * stays text.
     */
    private DataEntry entry(String oid, String value) {
        // Double.valueOf also accepts forms such as "1e3", "NaN" or surrounding blanks. So "12.5"
        // becomes 12.5, while "ND" stays text.
        if (value != null && numeric.contains(oid)) {
            try {
                return factory.create(Double.valueOf(value));
            } catch (NumberFormatException exception) {
                return factory.create(value);
            }
        }
        return factory.create(value);
    }

    private static OdmDocument read(Path file) throws IOException {
        // A new parser is made per call, and the stream closes when parsing returns, also on
        // failure.
        try (InputStream input = Files.newInputStream(file)) {
            return DefaultOdmModelParser.newInstance().parseXml(input).getOdmDocument();
        }
    }

    /**
     * The ClinicalData, else the ReferenceData of the document.
     */
    private static DatasetXmlData dataOf(OdmDocument document) {
        // ClinicalData wins when both are present. With neither, requireNonNull throws a
        // NullPointerException, which the callers treat as a file that is not Dataset-XML.
        DatasetXmlData data = document.getClinicalData() != null ? document.getClinicalData() : document.getReferenceData();
        return Objects.requireNonNull(data, "Neither ClinicalData nor ReferenceData");
    }

    @Override
    public void close() {
        // the file is read whole and closed in parseVariables
    }

    @Override
    public DataSource replicate() throws InvalidDataException {
        // A fresh instance over the same options, with its own check of the file; it has to parse
        // the file again before it yields records.
        return new DatasetXmlDataSource(options, factory);
    }

    /**
     * Whether the file is an ODM document with ClinicalData or ReferenceData.
     */
    @Override
    public boolean test() {
        try {
            // Parses the whole file, so testing costs as much as reading it.
            dataOf(read(source));
            return true;
        } catch (IOException | RuntimeException exception) {
            return false;
        }
    }
}
