package net.sollatro.drawsome.cdisc.metadata;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.odm.models.MetadataVersion;
import net.sollatro.drawsome.odm.models.OdmDocument;
import net.sollatro.drawsome.odm.models.Study;

/**
 * Simple parser implementation that extracts key metadata about a standard describing data represented in an ODM document.
 * It can also detect a Define-XML if the current ODM document represents a Define document.
 */
public final class StandardMetadataExtractor {
  /**
   * An item group with this name marks an otherwise unrecognized document as Define.
   */
  public static final String DEFINE_DATASET_NAME = "Define";

  private StandardMetadataExtractor() {
  }

  /**
   * @return New standard document metadata extractor
   */
  @Nonnull
  public static StandardMetadataExtractor newInstance() {
    return new StandardMetadataExtractor();
  }

  /**
   * Extracts metadata about the applied standard from the provided {@link OdmDocument}.
   *
   * @param standard    An {@link OdmDocument} representing the standard to extract metadata for, or {@code null}
   * @return Metadata extracted from the standard document, with an unknown type if there is no metadata version available
   */
  @Nonnull
  public StandardMetadata extract(@Nullable final OdmDocument standard) {
    final MetadataVersion version =
            Optional.ofNullable(standard)
                    .map(OdmDocument::getStudy)
                    .map(Study::getMetadataVersion)
                    .orElse(null);
    // A null document, study or metadata version gives UNKNOWN type with name, version and prefix
    // unset.
    if (version == null) {
      return DefaultStandardMetadata.builder()
                                    .setType(StandardType.UNKNOWN)
                                    .build();
    }

    final String standardName = version.getStandardName();
    StandardType type = StandardType.parseLoosely(standardName);

    // If the standard is not recognized, but the document contains a "Define" item group, assume the document is a Define
    if (type == StandardType.UNKNOWN && version.getItemGroupByName(DEFINE_DATASET_NAME) != null) {
      type = StandardType.DEFINE;
    }

    final String standardVersion = version.getStandardVersion();
    // Name and version are passed on as read, so they may be null or blank, and the prefix comes
    // from the metadata version.
    return DefaultStandardMetadata.builder()
                                  .setType(type)
                                  .setName(standardName)
                                  .setVersion(standardVersion)
                                  .setPrefix(version.getPrefix())
                                  .build();
  }
}
