package net.sollatro.drawsome.cdisc.metadata;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.enums.ReferencedStandardType;
import net.sollatro.drawsome.odm.models.AbstractContentElement;
import net.sollatro.drawsome.odm.models.GlobalVariables;
import net.sollatro.drawsome.odm.models.MetadataVersion;
import net.sollatro.drawsome.odm.models.OdmDocument;
import net.sollatro.drawsome.odm.models.Standard;
import net.sollatro.drawsome.odm.models.Standards;
import net.sollatro.drawsome.odm.models.Study;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Simple parser implementation that extracts key metadata about a Define-XML document.
 * <p>
 * If the Define document does not contain metadata for a particular aspect, the extractor tries to infer its value from
 * other related metadata elements if possible.
 */
public final class DefineMetadataExtractor {
  private DefineMetadataExtractor() {
  }

  /**
   * @return New define document metadata extractor
   */
  @Nonnull
  public static DefineMetadataExtractor newInstance() {
    return new DefineMetadataExtractor();
  }

  /**
   * Parses the provided {@link OdmDocument} representing a Define-XML document and extracts all key information about it.
   *
   * @param define    An {@link OdmDocument} representing the Define document to extract metadata for, or {@code null}
   * @return Metadata extracted from the Define-XML document
   * @see #getDefineVersion(OdmDocument)
   */
  @Nonnull
  public DefineMetadata extract(@Nullable final OdmDocument define) {
    // A null document or a missing study or global variables gives null name and description, not
    // an exception.
    final Optional<GlobalVariables> globalVariables =
            Optional.ofNullable(define)
                    .map(OdmDocument::getStudy)
                    .map(Study::getGlobalVariables);
    final String name =
            globalVariables.map(GlobalVariables::getStudyName)
                           .map(AbstractContentElement::getElementContent)
                           .orElse(null);

    final String description =
            globalVariables.map(GlobalVariables::getStudyDescription)
                           .map(AbstractContentElement::getElementContent)
                           .orElse(null);

    // The version must be found first, because both the standards and the terminologies branch on
    // it.
    final DefineVersion defineVersion = getDefineVersion(define);
    final Collection<StandardMetadata> standards = getStandards(defineVersion, define);
    final Collection<TerminologyMetadata> terminologies = getTerminologies(defineVersion, define);

    return DefaultDefineMetadata.builder()
                                .setName(name)
                                .setDescription(description)
                                .setVersion(defineVersion)
                                .addStandards(standards)
                                .addTerminologies(terminologies)
                                .build();
  }

  @Nonnull
  private static Collection<StandardMetadata> getStandards(@Nonnull final DefineVersion defineVersion,
                                                          @Nullable final OdmDocument define) {
    // Define-XML v1 and v2 can specify a standard using "Standard*" attributes
    if (defineVersion.compareTo(DefineVersion.V2_0) <= 0) {
      // Relies on DefineVersion ordering: both V1_0 and V2_0 take the single-standard path.
      return getSingletonStandardMetadata(define);
    }

    // Define-XML v2.1 and later instead can specify a list of arbitrary standards each with its own "type", so we need to filter to specific types
    return getMultiStandardMetadata(define);
  }

  @Nonnull
  private static List<StandardMetadata> getSingletonStandardMetadata(@Nullable final OdmDocument define) {
    final MetadataVersion version =
        Optional.ofNullable(define)
                .map(OdmDocument::getStudy)
                .map(Study::getMetadataVersion)
                .orElse(null);
    // Without a metadata version there is nothing to read, so the result is empty rather than
    // null.
    if (version == null) {
      return Collections.emptyList();
    }

    final String standardName = version.getStandardName();
    // A blank standard name yields no entry, even when a standard version is present.
    if (StringSupport.isBlank(standardName)) {
      return Collections.emptyList();
    }

    // The version may be null. The type is parsed from the same name, so an unrecognized name
    // still produces an entry with that parsed type.
    final StandardMetadata metadata =
        DefaultStandardMetadata.builder()
                               .setName(version.getStandardName())
                               .setVersion(version.getStandardVersion())
                               .setType(StandardType.parseLoosely(version.getStandardName()))
                               .build();
    return Collections.singletonList(metadata);
  }

  @Nonnull
  private static List<StandardMetadata> getMultiStandardMetadata(@Nullable final OdmDocument define) {
        // Only entries whose Type parses as IMPLEMENTATION_GUIDE are kept. With none, the list is
        // empty.
        return getStandardsInternal(define).stream()
                   .filter(DefineMetadataExtractor::isImplementationGuide)
                   .map(s ->
                        DefaultStandardMetadata.builder()
                                               .setName(s.getName())
                                               .setVersion(s.getVersion())
                                               .setType(StandardType.parseLoosely(s.getName()))
                                               .build()
                   )
                   .collect(Collectors.toList());
  }

  private static boolean isImplementationGuide(@Nonnull final Standard standard) {
    // The Type attribute is matched regardless of case.
    final ReferencedStandardType standardType = ReferencedStandardType.parseIgnoreCase(standard.getType());
    return standardType == ReferencedStandardType.IMPLEMENTATION_GUIDE;
  }

  @Nonnull
  private static Collection<TerminologyMetadata> getTerminologies(@Nonnull final DefineVersion defineVersion,
                                                                  @Nullable final OdmDocument define) {
    // Define-XML v2.0 and earlier do not specify terminology information
    if (defineVersion.compareTo(DefineVersion.V2_0) <= 0) {
      return Collections.emptyList();
    }

    // Define-XML v2.1+ specifies a list of terminologies
    return getMultiTerminologyMetadata(define);
  }

  @Nonnull
  private static List<TerminologyMetadata> getMultiTerminologyMetadata(@Nullable final OdmDocument define) {
        // Terminology entries use PublishingSet, not the standard name, for both name and type.
        // Sponsor is never set here, so it stays false.
        return getStandardsInternal(define).stream()
                   .filter(s -> ReferencedStandardType.parseIgnoreCase(s.getType()) == ReferencedStandardType.CONTROLLED_TERMINOLOGY)
                   .map(s ->
                            DefaultTerminologyMetadata.builder()
                                                      .setName(s.getPublishingSet())
                                                      .setVersion(s.getVersion())
                                                      .setType(TerminologyType.parseLoosely(s.getPublishingSet()))
                                                      .build()
                   )
                   .collect(Collectors.toList());
  }

  @Nonnull
  private static Collection<Standard> getStandardsInternal(@Nullable final OdmDocument define) {
    // A null at any level, including a null standards list, yields an empty collection, so callers
    // can stream without null checks.
    return Optional.ofNullable(define)
                   .map(OdmDocument::getStudy)
                   .map(Study::getMetadataVersion)
                   .map(MetadataVersion::getStandards)
                   .map(Standards::getStandards)
                   .orElse(Collections.emptyList());
  }

  /**
   * Attempts to extract {@link DefineVersion} of the Define-XML document.
   * <p>
   * Detects the version by the XML namespace prefixed with {@code def}. If that namespace is absent, blank or unknown,
   * it falls back to the {@code DefineVersion} attribute of the study's {@code MetadataVersion}.
   *
   * @param document  An {@link OdmDocument} representing the Define document to detect version for
   * @return Detected version, or {@link DefineVersion#V2_0} if the version could not be detected
   * @see DefineVersion#V1_0
   * @see DefineVersion#V2_0
   * @see DefineVersion#V2_1
   */
  @Nonnull
  public static DefineVersion getDefineVersion(@Nullable final OdmDocument document) {
    // The namespace takes precedence over the attribute. orElseGet reads the attribute only when
    // the namespace gives no answer. If both fail, V2_0 is assumed.
    return findVersionByXmlNamespace(document)
        .orElseGet(() -> findVersionByDefineVersionAttribute(document).orElse(DefineVersion.V2_0));
  }

  @Nonnull
  private static Optional<DefineVersion> findVersionByXmlNamespace(@Nullable final OdmDocument document) {
    // Whitespace-only or missing xmlns:def counts as absent and falls through to the attribute.
    final String defineUri =
        Optional.ofNullable(document)
                .map(d -> d.getString("xmlns:def"))
                .map(StringSupport::stripToNull)
                .orElse(null);
    if (defineUri == null) {
      return Optional.empty();
    }

    // Exact, case-sensitive match. A URI with a trailing slash or different case is unknown and
    // falls back to the attribute.
    switch (defineUri) {
      case "http://www.cdisc.org/ns/def/v2.1":
        return Optional.of(DefineVersion.V2_1);
      case "http://www.cdisc.org/ns/def/v2.0":
        return Optional.of(DefineVersion.V2_0);
      case "http://www.cdisc.org/ns/def/v1.0":
        return Optional.of(DefineVersion.V1_0);
      default:
        return Optional.empty();
    }
  }

  @Nonnull
  private static Optional<DefineVersion> findVersionByDefineVersionAttribute(@Nullable OdmDocument document) {
    // If DefineVersion.parse returns null, map leaves the Optional empty and the caller's V2_0
    // default applies.
    return Optional.ofNullable(document)
                   .map(OdmDocument::getStudy)
                   .map(Study::getMetadataVersion)
                   .map(MetadataVersion::getDefineVersion)
                   .map(StringSupport::stripToNull)
                   .map(DefineVersion::parse);
  }
}
