/*
 * Converts the data files of a source into one output format, one file per dataset, and reports
 * progress through an engine callback. convert runs the converter advice, then gives
 * ConverterSegment a closure whose run calls convertBody. convertBody collects files recursively,
 * creates the destination directory, and builds one lazy Observable per file that picks a
 * destination format and converts that file. The per-file streams are merged, and null results are
 * filtered out, so files that are not recognised as SAS transport simply produce no result.
 */
package net.belvelor.api.converter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.SneakyThrows;

import net.belvelor.api.iq.advices.ConverterAdvice;
import net.belvelor.api.model.AbstractSource;
import net.belvelor.api.model.DefineDocument;
import net.belvelor.api.model.FileSource;
import net.belvelor.api.model.Source;
import net.belvelor.api.monitor.segment.ConverterSegment;
import net.belvelor.core.callback.EngineCallback;
import net.belvelor.core.model.FileType;
import net.sollatro.dataconverter.Converter;
import net.sollatro.dataconverter.destinations.CSVDestinationFormat;
import net.sollatro.dataconverter.destinations.DatasetJsonDestinationFormat;
import net.sollatro.dataconverter.destinations.DefineXmlHelpers;
import net.sollatro.dataconverter.destinations.DestinationFormat;
import net.sollatro.dataconverter.destinations.ExcelDestinationFormat;
import net.sollatro.dataconverter.destinations.TruncationException;
import net.sollatro.dataconverter.destinations.XMLDestinationFormat;
import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonMetadataExtractor;
import net.sollatro.validator.api.model.SourceDetails;
import net.sollatro.validator.api.model.SourceOptions;
import net.sollatro.validator.api.model.ValidationOptions;
import net.sollatro.validator.data.DataEntryFactory;
import net.sollatro.validator.data.DataSource;
import net.sollatro.validator.data.SasTransportDataSource;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import rx.Observable;
import rx.exceptions.Exceptions;

@SuppressWarnings("unchecked")
final public class ConverterUtils {
    private ConverterUtils() {

    }

    /**
     * Describes convert's signature once per class load. Each call to convert builds its join
     * point from it.
     */
    private static final JoinPoint.StaticPart CONVERT_JOIN_POINT = createConvertJoinPoint();
    private static final Logger LOGGER = LoggerFactory.getLogger(ConverterUtils.class);
    /**
     * One DataEntryFactory built from default validation options is shared by every
     * SasTransportDataSource this class opens.
     */
    private static final ValidationOptions VALIDATION_OPTIONS = ValidationOptions.builder().build();
    private static final DataEntryFactory ENTRY_FACTORY = new DataEntryFactory(VALIDATION_OPTIONS);

    // Runs the converter advice, then hands the actual body to the monitoring segment as an around closure.
    public static Observable<ConverterResult> convert(Source source,
                                               File dest,
                                               FileType type,
                                               EngineCallback callback) {
        // The join point records the four arguments. This and target are null because convert is
        // static.
        JoinPoint joinPoint = Factory.makeJP(CONVERT_JOIN_POINT, null, null,
                new Object[] {source, dest, type, callback});
        // The advice runs on every call, before the closure exists, with the same four arguments.
        ConverterAdvice.aspectOf().iqConverter(source, dest, type, callback);
        // This order must match the casts in ConvertAroundClosure.run: source, dest, type,
        // callback, then the join point.
        Object[] closureState = new Object[] {source, dest, type, callback, joinPoint};
        return ConverterSegment.aspectOf().sendConvert(
                new ConvertAroundClosure(closureState).linkClosureAndJoinPoint(65536),
                source, dest, type, callback);
    }

    /**
     * The checks, the directory creation and every callback.extendBy call happen at once when this
     * is called, and failures are thrown directly rather than emitted. Conversion itself happens
     * only when the returned Observable is subscribed.
     */
    @SuppressWarnings("unused")
    static final Observable convertBody(final Source source,
                                               final File dest,
                                               final FileType type,
                                               final EngineCallback callback,
                                               final JoinPoint joinPoint) {
        // Subdirectories are walked recursively, so the list holds only regular files, at any
        // depth.
        final List<File> sourceFiles = getSourceFiles(source)
                .collect(Collectors.toList());

        // The file check comes first, so a source with no files and a null type reports the
        // missing files.
        if (sourceFiles.isEmpty()) {
            throw new IllegalStateException("Source must contain file or files");
        }

        if (type == null) {
            throw new IllegalStateException("Output type cannot be null");
        }

        // The directory exists before any conversion starts, and an existing directory is not an
        // error.
        createDestinationDirectories(dest);

        int sourceNum = 0;
        List<Observable<ConverterResult>> results = new ArrayList<>();
        for (final File sourceFile : sourceFiles) {
            // A copy is needed because the lambda can capture only effectively final values. The
            // third file gets index 2.
            final int currentNum = sourceNum++;
            // Every file is announced to the callback before any conversion runs.
            callback.extendBy(sourceFile.getName());
            // fromCallable runs this body again for each subscriber, so subscribing twice converts
            // every file twice.
            Observable<ConverterResult> result = Observable.fromCallable(() -> {
                String baseName = FilenameUtils.getBaseName(sourceFile.getName());
                // The upper-cased base name is the key looked up in the define; for example
                // "dm.xpt" gives "DM".
                String datasetName = baseName.toUpperCase();
                callback.tell(datasetName, datasetName, currentNum);
                // The destination format is built per file because the dataset name selects its
                // define entries.
                DestinationFormat destination = getDestination(source, datasetName, type, dest);
                return convertSingle(source, sourceFile, dest.getAbsoluteFile(), type, destination);
            });

            results.add(result);
        }
        // merge emits each file's result as it completes, and an error from any file ends the
        // whole stream with that error. The filter removes null results for unrecognised files.
        return Observable.merge(results).filter(Objects::nonNull);
    }

    /**
     * Exceptions.propagate rethrows the IOException unchecked, so callers see a runtime failure.
     */
    private static void createDestinationDirectories(File dest) {
        try {
            Files.createDirectories(dest.toPath());
        } catch (IOException ex) {
            throw Exceptions.propagate(ex);
        }
    }

    /**
     * Returns null when the file is not recognised as SAS transport. A TruncationException yields
     * a truncated result instead of an error. Any other failure is rethrown unchecked. version is
     * always empty. The result's file is the one written: dest/<dataset name>.<extension>.
     */
    @SneakyThrows
    private static ConverterResult convertSingle(Source source,
                                          File sourceFile,
                                          File dest,
                                          FileType type,
                                          DestinationFormat destination) {
        // The source must be an AbstractSource. A null encoding leaves the builder's default
        // charset in place.
        Charset encoding = ((AbstractSource) source).getEncoding();
        // fromFile yields an Optional; when it is empty, the file is not read as SAS transport and
        // is skipped.
        SourceOptions sourceOptions = SourceOptions.fromFile(sourceFile,
                SourceOptions.StandardTypes.SasTransport,
                SourceOptions.StandardStrategies.NoSplit)
                .map(builder -> encoding == null ? builder : builder.withCharset(encoding))
                .map(SourceOptions.Builder::build)
                .orElse(null);

        if (sourceOptions == null) {
            return null;
        }

        // try-with-resources closes the data source whether conversion succeeds, truncates or
        // fails.
        try (DataSource dataSource = new SasTransportDataSource(sourceOptions, ENTRY_FACTORY)) {
            Converter.convert(dataSource, destination);
            // The output name comes from the data source's Name detail, not from the input file
            // name.
            String name = dataSource.getDetails().getString(SourceDetails.Property.Name);
            return new ConverterResult(new File(dest, name + "." + type.getExtension()), false, "");
        } catch (TruncationException ex) {
            LOGGER.info("Truncation error for source {}", source.getName(), ex);
            return new ConverterResult(new File(dest, ex.getName() + "." + type.getExtension()), true, "");
        } catch (Exception ex) {
            throw Exceptions.propagate(ex);
        }
    }

    /**
     * Anything that is not a regular file is wrapped in a child FileSource that keeps the same
     * define and has depth one greater. That source's files are then listed the same way, so a
     * file two folders down comes from a source at depth plus two.
     */
    private static Stream<File> getSourceFiles(Source source) {
        return source.listFiles().stream()
                .flatMap(file -> {
                    if (file.isFile()) {
                        return Stream.of(file);
                    } else {
                        Source child = new FileSource(source.getDefineDocument(), file, source.getDepth() + 1);
                        return getSourceFiles(child);
                    }
                });
    }

    /**
     * Chooses the writer for one dataset by output type. Every failure, including the
     * missing-define message, is rethrown unchecked.
     */
    private static DestinationFormat getDestination(Source source,
                                             String datasetName,
                                             FileType fileType,
                                             File destination) {
        try {
            switch (fileType) {
                case DATASET_XML: {
                    DefineDocument define = source.getDefineDocument();
                    Document defineDocument = define.getXmlDocument();
                    // This is true when the version text contains a 2 anywhere: "2.0.0" gives true
                    // and "1.0.0" gives false.
                    boolean isDefine2 = define.getVersion().contains("2");
                    NodeList itemGroupDefs = DefineXmlHelpers.getItemGroupDefs(defineDocument);
                    Map<String, String> itemGroupMap = DefineXmlHelpers.getItemGroupDefMap(itemGroupDefs);
                    Map<String, Map<String, String>> itemMap = DefineXmlHelpers.getItemDefMap(itemGroupDefs);
                    // The lookup uses the upper-cased dataset name. A missing or blank group id
                    // stops that file with a message naming the dataset.
                    String itemGroupOid = itemGroupMap.get(datasetName);
                    if (StringUtils.isBlank(itemGroupOid)) {
                        String message = new StringBuilder()
                                .append("\"").append(datasetName).append("\" ")
                                .append("was not present in your define.xml. ")
                                .append("Try validating your define.xml against your datasets using the Validator.")
                                .toString();
                        throw new DestinationProxy.DatasetXMLException(message);
                    }

                    // The item map is looked up by the same dataset name as the group id.
                    Map<String, String> itemOidMap = itemMap.get(datasetName);
                    return new XMLDestinationFormat(defineDocument, destination.getAbsolutePath(), isDefine2, itemGroupOid, itemOidMap);
                }
                case DATASET_JSON: {
                    Path path = Paths.get(destination.getAbsolutePath());
                    DefineDocument define = source.getDefineDocument();
                    // Metadata comes from the define file only when a define exists and has a
                    // path. Otherwise the extractor works without one.
                    DatasetJsonMetadataExtractor extractor = define != null && define.getPath() != null
                            ? DatasetJsonMetadataExtractor.withDefine(Paths.get(define.getPath()))
                            : DatasetJsonMetadataExtractor.withoutDefine();
                    return DatasetJsonDestinationFormat.newInstance(path, extractor);
                }
                // Excel and CSV need only the destination path, with no define data.
                case EXCEL:
                    return new ExcelDestinationFormat(destination.getAbsolutePath());
                case CSV:
                    return new CSVDestinationFormat(destination.getAbsolutePath());
                // This branch covers any FileType not listed above. A null type never gets here
                // because convertBody rejects it first.
                default:
                    throw new RuntimeException(new StringBuilder()
                            .append("Failed to create destination format. ")
                            .append("Type ").append(fileType)
                            .append(" is unknown")
                            .toString());
            }
        } catch (Exception ex) {
            throw Exceptions.propagate(ex);
        }
    }

    /**
     * Builds the static part describing convert's signature: its class, parameter types and names,
     * and its rx.Observable return type.
     */
    private static JoinPoint.StaticPart createConvertJoinPoint() {
        Factory factory = new Factory("ConverterUtils.java", ConverterUtils.class);
        return factory.makeSJP("method-execution",
                factory.makeMethodSig("9", "convert", "net.belvelor.api.converter.ConverterUtils",
                        "net.belvelor.api.model.Source:java.io.File:net.belvelor.core.model.FileType:net.belvelor.core.callback.EngineCallback",
                        "source:dest:type:callback", "", "rx.Observable"), 50);
    }
}
