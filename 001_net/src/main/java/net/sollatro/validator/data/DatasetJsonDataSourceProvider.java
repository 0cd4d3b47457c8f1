/*
 * Supplies data sources for Dataset-JSON files. accepts matches the source type against the
 * Dataset-JSON type by class name. provide checks that the file exists, detects its Dataset-JSON
 * version and returns the 1.1 or 1.0 source, reporting every failure as InvalidDataException.
 */
package net.sollatro.validator.data;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.sollatro.drawsome.datasets.datasetjson.DatasetJsonException;
import net.sollatro.drawsome.datasets.datasetjson.ExtractedVersion;
import net.sollatro.drawsome.datasets.datasetjson.VersionDetector;
import net.sollatro.drawsome.datasets.datasetjson.jackson.JacksonVersionDetector;
import net.sollatro.drawsome.datasets.datasetjson.metadata.DatasetJsonVersion;
import net.sollatro.validator.api.model.SourceOptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DatasetJsonDataSourceProvider implements DataSourceProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(DatasetJsonDataSourceProvider.class);

    @Override
    public boolean accepts(final SourceOptions.Type type) {
        try {
            final Class<? extends SourceOptions.Type> typeClass = type.getClass();
            // Resolve the type by name through this class's loader before comparing
            final Class<?> localClass = Class.forName(typeClass.getCanonicalName());
            return localClass.equals(DatasetJsonSourceType.class);
        } catch (final ClassNotFoundException ex) {
            // A type whose class name cannot be resolved here is not accepted.
            return false;
        }
    }

    @Override
    public DataSource provide(final SourceOptions options, final DataEntryFactory factory)
            throws InvalidDataException {
        final Path source = Paths.get(options.getSource());
        // Missing paths and directories both fail here with the MissingSource code, before any
        // parsing; later failures get CannotParseSource.
        if (!Files.isRegularFile(source)) {
            LOGGER.debug("Failed to create source because {} does not exist", source);
            throw new InvalidDataException(InvalidDataException.Codes.MissingSource,
                    "The source file is missing or is not a file");
        }
        try {
            final VersionDetector detector = JacksonVersionDetector.newInstance();
            final ExtractedVersion version = detector.detectVersion(source);
            final DatasetJsonVersion datasetJsonVersion = DatasetJsonVersion.fromVersion(version.getVersion());
            // Only version 1.1 takes the newline-delimited flag. Any version other than 1.1 or 1.0
            // throws, and the catch below turns that into CannotParseSource.
            if (datasetJsonVersion == DatasetJsonVersion.V1_1) {
                return new DatasetJsonDataSourceV11(options, factory, version.isNewlineDelimited());
            } else if (datasetJsonVersion == DatasetJsonVersion.V1_0) {
                return new DatasetJsonDataSourceV1(options, factory);
            } else {
                throw new DatasetJsonException("Failed to detect the Dataset-JSON version.");
            }
        } catch (final DatasetJsonException exception) {
            // The underlying exception is dropped, so every detection failure reports the same
            // code and message.
            throw new InvalidDataException(InvalidDataException.Codes.CannotParseSource, "Unable to detect the Dataset-JSON version");
        }
    }
}
