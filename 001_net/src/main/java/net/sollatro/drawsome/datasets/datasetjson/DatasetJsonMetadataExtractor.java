/*
 * Answers per-dataset metadata questions for Dataset-JSON output, optionally backed by a parsed
 * define.xml document held in a single immutable field. The two withDefine factories and
 * withoutDefine decide whether that document exists. Every lookup then walks document, study,
 * metadata version and item group, and any missing link yields null rather than an error. Callers
 * ask for study and metadata-version OIDs, an item group OID or whether a dataset is clinical.
 * They can also create ItemGroupMetadataExtractor and DocumentMetadataExtractor instances that
 * receive the same version and item group, either possibly null, for per-file work.
 */
package net.sollatro.drawsome.datasets.datasetjson;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.datasets.datasetjson.v1.ItemGroupMetadataExtractor;
import net.sollatro.drawsome.datasets.datasetjson.v1_1.DocumentMetadataExtractor;
import net.sollatro.drawsome.odm.OdmException;
import net.sollatro.drawsome.odm.OdmModelParser;
import net.sollatro.drawsome.odm.OdmParseResult;
import net.sollatro.drawsome.odm.jaxp.DefaultOdmModelParser;
import net.sollatro.drawsome.odm.models.ItemGroup;
import net.sollatro.drawsome.odm.models.MetadataVersion;
import net.sollatro.drawsome.odm.models.OdmDocument;
import net.sollatro.drawsome.odm.models.Study;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * The extractor of metadata for a Dataset-JSON file.
 *
 * <p>Each {@link DatasetJsonMetadataExtractor} is generated either with or without a define.xml
 * document, and then creates one or more individual extractors (e.g., {@link
 * net.sollatro.drawsome.datasets.datasetjson.v1.ItemGroupMetadataExtractor}) for use with
 * a specific Dataset-JSON file.</p>
 */
public final class DatasetJsonMetadataExtractor {
    /**
     * Consulted only when no item group matches the dataset; matching is exact and case-sensitive,
     * so "usubjid" would not count.
     */
    @Nonnull
    private static final Set<String> CLINICAL_COLUMNS = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList("USUBJID", "SPDEVID", "POOLID")));
    /**
     * Null when built by withoutDefine, which makes every OID getter return null and every item
     * group lookup miss.
     */
    @Nullable
    private final OdmDocument define;

    private DatasetJsonMetadataExtractor(@Nullable final OdmDocument define) {
        this.define = define;
    }

    @Nonnull
    public static DatasetJsonMetadataExtractor withoutDefine() {
        return new DatasetJsonMetadataExtractor(null);
    }

    @Nonnull
    public static DatasetJsonMetadataExtractor withDefine(final Path definePath)
            throws DatasetJsonException {
        Objects.requireNonNull(definePath);

        // Try-with-resources closes the stream whether parsing succeeds or throws. A parse that
        // returns no document is reported with the same message as a read failure, and IOException
        // and OdmException are wrapped with their cause.
        try (final InputStream inputStream = Files.newInputStream(definePath)) {
            final OdmModelParser parser = DefaultOdmModelParser.newInstance();
            final OdmParseResult result = parser.parseXml(inputStream);
            final OdmDocument document = result.getOdmDocument();

            if (document == null) {
                throw new DatasetJsonException("Failed to open or read the define.xml file.");
            }

            return withDefine(document);
        } catch (final IOException | OdmException exception) {
            throw new DatasetJsonException(
                    "Failed to open or read the define.xml file.", exception);
        }
    }

    @Nonnull
    public static DatasetJsonMetadataExtractor withDefine(@Nonnull final OdmDocument define) {
        Objects.requireNonNull(define);

        return new DatasetJsonMetadataExtractor(define);
    }

    public boolean isClinical(@Nonnull final String datasetName,
                              @Nonnull final Collection<String> variableNames) {
        final ItemGroup itemGroup = getItemGroupByName(datasetName);

        if (itemGroup == null) {
            // Without define metadata, a dataset counts as clinical if any variable name is in
            // CLINICAL_COLUMNS, so ["STUDYID", "USUBJID"] gives true.
            return variableNames.stream().anyMatch(CLINICAL_COLUMNS::contains);
        }

        // With a matching item group the define metadata decides, and a group that does not state
        // its reference-data flag is treated as clinical.
        return !itemGroup.isReferenceDataOrElse(false);
    }

    @Nullable
    public String getStudyOid() {
        return Optional.ofNullable(this.define)
                .map(OdmDocument::getStudy)
                .map(Study::getOid)
                .orElse(null);
    }

    @Nullable
    public String getMetadataVersionOid() {
        return Optional.ofNullable(this.define)
                .map(OdmDocument::getStudy)
                .map(Study::getMetadataVersion)
                .map(MetadataVersion::getOid)
                .orElse(null);
    }

    @Nonnull
    public String getItemGroupOid(@Nonnull final String datasetName) {
        final ItemGroup itemGroup = getItemGroupByName(datasetName);

        // A missing group, or an OID that strips to null, falls back to "IG." plus the dataset
        // name, so dataset "DM" without a define gives "IG.DM"; the result is never null.
        return Optional.ofNullable(itemGroup)
                .map(ItemGroup::getOid)
                .map(StringSupport::stripToNull)
                .orElse("IG." + datasetName);
    }

    @Nonnull
    public ItemGroupMetadataExtractor createItemGroupExtractor(
            @Nonnull final String datasetName,
            @Nonnull final Collection<String> variableNames,
            final boolean isParsingEnabled) {
        // The version and item group are looked up once and both handed on; either may be null
        // when there is no define or no matching group.
        final MetadataVersion version = this.getMetadataVersion();
        final ItemGroup itemGroup = getItemGroupByName(version, datasetName);

        return new ItemGroupMetadataExtractor(
                version, itemGroup, datasetName, variableNames, isParsingEnabled);
    }

    @Nonnull
    public DocumentMetadataExtractor createDocumentExtractor(@Nonnull final String datasetName,
                                                             @Nonnull final Collection<String> variableNames,
                                                             final boolean isParsingEnabled) {
        final MetadataVersion version = this.getMetadataVersion();
        final ItemGroup itemGroup = getItemGroupByName(version, datasetName);

        return new DocumentMetadataExtractor(
                version, itemGroup, datasetName, variableNames, isParsingEnabled);
    }

    @Nullable
    private MetadataVersion getMetadataVersion() {
        return Optional.ofNullable(this.define)
                .map(OdmDocument::getStudy)
                .map(Study::getMetadataVersion)
                .orElse(null);
    }

    @Nullable
    private ItemGroup getItemGroupByName(@Nonnull final String datasetName) {
        final MetadataVersion version = getMetadataVersion();
        return getItemGroupByName(version, datasetName);
    }

    /**
     * Static so the create methods can reuse a version they already fetched instead of resolving
     * it twice.
     */
    @Nullable
    private static ItemGroup getItemGroupByName(@Nullable final MetadataVersion version,
                                                @Nonnull final String datasetName) {
        return Optional.ofNullable(version)
                .map(v -> v.getItemGroupByName(datasetName))
                .orElse(null);
    }
}
