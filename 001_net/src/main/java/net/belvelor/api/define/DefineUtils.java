/*
 * Runs three define.xml jobs, and DefineAdvice gates each one first by throwing before any file is
 * read when its check fails. generateDefine parses and validates an Excel spec, maps it to a Study
 * and streams that Study into define.xml. Both generateSpec overloads build a Study, one from a
 * define.xml and one from SAS transport datasets, and hand it to writeSpec, which renders the
 * Excel spec. Every job reports its steps through the EngineCallback: it sets the total with
 * setLength, then calls tell with positions counted from 0. Every job writes its output into its
 * input's directory.
 */
package net.belvelor.api.define;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Set;

import net.belvelor.api.iq.advices.DefineAdvice;
import net.belvelor.core.callback.EngineCallback;
import net.sollatro.define.DefineGenerator;
import net.sollatro.define.ExcelGeneratorOptions;
import net.sollatro.define.SpecExcelGenerator;
import net.sollatro.define.models.DefineMetadata;
import net.sollatro.define.models.Item;
import net.sollatro.define.models.ItemGroup;
import net.sollatro.define.models.Study;
import net.sollatro.define.parsers.excel.NewDefineExcelParser;
import net.sollatro.define.parsers.excel.models.ParsedSpec;
import net.sollatro.define.parsers.excel.models.ParsedStudy;
import net.sollatro.define.parsers.excel.spec.StudyToParsedSpecMapper;
import net.sollatro.define.parsers.excel.validators.ParsedStudyValidator;
import net.sollatro.define.parsers.xml.ParsedStudyToStudyMapper;
import net.sollatro.define.parsers.xml.XMLParser;
import net.sollatro.validator.api.model.SourceDetails;
import net.sollatro.validator.api.model.SourceOptions;
import net.sollatro.validator.api.model.ValidationOptions;
import net.sollatro.validator.data.DataEntryFactory;
import net.sollatro.validator.data.DataSource;
import net.sollatro.validator.data.InvalidDataException;
import net.sollatro.validator.data.SasTransportDataSource;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The define.xml jobs: a define.xml from an Excel spec, an Excel spec from a define.xml, and an
 * Excel spec from datasets. Each job runs the define advice first and writes next to its input.
 */
public final class DefineUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefineUtils.class);
    /**
     * The output name is fixed, so each generateDefine run replaces any define.xml already in the
     * spec's directory.
     */
    private static final String DEFINE_FILE_NAME = "define.xml";
    /**
     * One entry factory with default validation options, shared by every dataset that readDataset
     * opens.
     */
    private static final DataEntryFactory ENTRY_FACTORY = new DataEntryFactory(ValidationOptions.builder().build());

    private DefineUtils() {
    }

    /**
     * Reads the spec, checks it and writes the define.xml of the given version ("2.0" or "2.1";
     * else the define standard's, else 2.1) beside it. A spec that fails its checks is refused
     * with all its errors; its warnings are logged.
     */
    public static File generateDefine(File spec, EngineCallback callback, String version, String sourceSystem,
                                      String defineXMLStandard) throws IOException {
        // Called first, so a failed check throws IllegalStateException before the spec is read or
        // the callback is touched.
        DefineAdvice.aspectOf().iqDefine();
        // A version that is null, empty or only spaces falls back to the define standard, so
        // version " " with standard "Define-XML 2.0" goes to getMetadata as "Define-XML 2.0".
        DefineMetadata metadata = getMetadata(StringUtils.defaultIfBlank(version, defineXMLStandard));
        // Three steps are reported: 0 for parsing, 1 for mapping and 2 when done, with the output
        // path as the destination.
        callback.setLength(3);
        callback.tell(spec.getName(), "Parsing", 0);
        ParsedStudy parsedStudy = new NewDefineExcelParser(spec).process();

        ParsedStudyValidator validator = new ParsedStudyValidator();
        validator.validate(parsedStudy);
        // Any error stops the job before the output stream is opened, so an existing define.xml is
        // left as it was; the message lists every error, one per line.
        if (validator.hasErrors()) {
            throw new IllegalStateException("The spec " + spec.getName() + " has errors:" + System.lineSeparator()
                    + String.join(System.lineSeparator(), validator.getErrors()));
        }
        // Warnings do not stop the job; each one is logged with the spec's name.
        validator.getWarnings().forEach(warning -> LOGGER.warn("The spec {}: {}", spec.getName(), warning));

        callback.tell(spec.getName(), "Mapping", 1);
        Study study = new ParsedStudyToStudyMapper().map(parsedStudy, metadata);
        // getAbsoluteFile matters because a bare relative name such as "spec.xlsx" has no parent;
        // its absolute form resolves against the working directory.
        File define = new File(spec.getAbsoluteFile().getParentFile(), DEFINE_FILE_NAME);
        // The file is created or truncated as soon as the stream opens, and try-with-resources
        // closes the stream even when generation throws.
        try (OutputStream outputStream = new FileOutputStream(define)) {
            DefineGenerator.generate(study, new DefineGenerator.Metadata().setSourceSystem(sourceSystem), outputStream);
        }
        callback.tell(spec.getName(), define.getPath(), 2);
        return define;
    }

    /**
     * Reads the define.xml and writes its Excel spec beside it.
     */
    public static File generateSpec(File define, EngineCallback callback, String defineXMLStandard)
            throws IOException, DocumentException {
        DefineAdvice.aspectOf().iqDefine();
        callback.setLength(2);
        callback.tell(define.getName(), "Parsing", 0);
        // dom4j reads the whole XML document into memory before it is parsed; a malformed file
        // fails here with DocumentException.
        Study study = new XMLParser(new SAXReader().read(define), false).parse();
        // The spec is written into the define.xml's own directory.
        File spec = writeSpec(study, define.getAbsoluteFile().getParentFile());
        callback.tell(define.getName(), spec.getPath(), 1);
        return spec;
    }

    /**
     * Adds a dataset (name, label, file) with its variables (name, label, type, length, format) to
     * the study for each SAS transport file, and writes the Excel spec beside the first file.
     * Without a study, a new one of the define standard's version is made.
     */
    public static File generateSpec(Collection<File> files, File config, Study study, EngineCallback callback,
                                    Charset encoding, String defineXMLStandard) throws IOException, InvalidDataException {
        DefineAdvice.aspectOf().iqDefine();
        // Without a study, a new one gets the standard's metadata (2.1 when nothing matches), an
        // empty name and the language "en".
        if (study == null) {
            study = new Study().setMetadata(getMetadata(defineXMLStandard)).setName("").setLanguage("en");
        }
        // There is one step per file plus a final one, so three files report positions 0, 1 and 2
        // while reading and 3 with the spec's path.
        callback.setLength(files.size() + 1L);
        long position = 0;
        File directory = null;
        for (File file : files) {
            callback.tell(file.getName(), "Reading", position++);
            // Only the first file's directory is kept, so the spec goes beside that file even when
            // later files sit elsewhere.
            directory = directory != null ? directory : file.getAbsoluteFile().getParentFile();
            // Each dataset is read and its source closed before the next file is opened.
            study.setItemGroup(readDataset(file, encoding));
        }
        File spec = writeSpec(study, directory);
        callback.tell(spec.getName(), spec.getPath(), position);
        return spec;
    }

    private static ItemGroup readDataset(File file, Charset encoding) throws InvalidDataException {
        // When fromFile yields no options, the file is refused with IllegalArgumentException; a
        // null encoding keeps the builder's default character set.
        SourceOptions options = SourceOptions.fromFile(file, SourceOptions.StandardTypes.SasTransport,
                SourceOptions.StandardStrategies.NoSplit)
                .map(builder -> (encoding != null ? builder.withCharset(encoding) : builder).build())
                .orElseThrow(() -> new IllegalArgumentException("Not a SAS transport file: " + file));
        try (DataSource dataSource = new SasTransportDataSource(options, ENTRY_FACTORY)) {
            // The details are read with the variables.
            Set<String> variables = dataSource.getVariables();
            String name = dataSource.getDetails().getString(SourceDetails.Property.Name);
            ItemGroup itemGroup = new ItemGroup()
                    .setOID(name)
                    .setName(name)
                    .setDescription(dataSource.getDetails().getString(SourceDetails.Property.Label))
                    .setFilename(file.getName());
            // Variables are numbered in the order getVariables returns them, starting at "1"
            // because the counter is incremented before use.
            int order = 0;
            for (String variable : variables) {
                // The length is kept only when it is a Number, cut to an int, so 8.0 becomes "8";
                // any other value leaves the length null.
                Object length = dataSource.getVariableProperty(variable, DataSource.VariableProperty.Length);
                // Only the type "Num" maps to float; any other type, including a missing one,
                // becomes text.
                boolean numeric = "Num".equals(dataSource.getVariableProperty(variable, DataSource.VariableProperty.Type));
                // The item OID joins dataset and variable, so dataset DM and variable AGE give
                // "DM.AGE".
                itemGroup.add(new Item()
                        .setOID(name + "." + variable)
                        .setOrder(String.valueOf(++order))
                        .setName(variable)
                        .setLabel((String) dataSource.getVariableProperty(variable, DataSource.VariableProperty.Label))
                        .setDataType(numeric ? "float" : "text")
                        .setLength(length instanceof Number ? String.valueOf(((Number) length).intValue()) : null)
                        .setFormat((String) dataSource.getVariableProperty(variable, DataSource.VariableProperty.Format)));
            }
            return itemGroup;
        }
    }

    private static File writeSpec(Study study, File directory) throws IOException {
        ParsedSpec parsedSpec = new StudyToParsedSpecMapper().map(study);
        // A study with result displays is treated as analysis data, and both the ADaM and ARM
        // options are switched on; otherwise both stay off.
        boolean analysisResults = !study.getResultDisplays().isEmpty();
        ExcelGeneratorOptions options = ExcelGeneratorOptions.builder()
                .setStudyVersion(study.getDefineMetadata())
                .setForCommunity(true)
                .setAdam(analysisResults)
                .setArmSupported(analysisResults)
                .build();
        // The generator chooses the file name inside the directory and returns the file it wrote.
        return SpecExcelGenerator.writeToDirectory(parsedSpec, directory, options);
    }

    /**
     * The metadata of a define version given as "2.1" or as a standard name ending with it, such
     * as "Define-XML 2.1"; 2.1 when there is none.
     */
    static DefineMetadata getMetadata(String version) {
        // First try: the whole trimmed text; a null or blank version becomes null before it is
        // parsed.
        DefineMetadata metadata = DefineMetadata.parse(StringUtils.trimToNull(version));
        if (metadata == null) {
            // Second try: the last space-separated word, so "Define-XML 2.1" gives "2.1".
            metadata = DefineMetadata.parse(StringUtils.substringAfterLast(StringUtils.trim(version), " "));
        }
        // When neither try yields metadata, 2.1 is used, so this method never returns null.
        return metadata != null ? metadata : DefineMetadata.V2_1;
    }
}
