/*
 * Sorts ODM documents into annotated CRF, supplemental, dataset or other, by ID alone. newInstance
 * scans the study's metadata version once and gathers three things: the annotated CRF document ID,
 * the supplemental document IDs, and the IDs of documents attached to item groups. newDocument
 * then classifies each document against these stored values and wraps it in an OdmDocumentModel.
 * The IDs are captured at creation, so the classifier reflects the ODM document as it stood when
 * newInstance ran.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.DocumentType;
import net.sollatro.drawsome.odm.models.AnnotatedCrf;
import net.sollatro.drawsome.odm.models.Document;
import net.sollatro.drawsome.odm.models.DocumentReference;
import net.sollatro.drawsome.odm.models.ItemGroup;
import net.sollatro.drawsome.odm.models.MetadataVersion;
import net.sollatro.drawsome.odm.models.OdmDocument;
import net.sollatro.drawsome.odm.models.Study;
import net.sollatro.drawsome.odm.models.SupplementalDocuments;
import net.sollatro.drawsome.utils.StringSupport;

final class DocumentClassifier {

  @Nullable
  private final String aCrfId;
  @Nonnull
  private final Set<String> supplementalIds;
  @Nonnull
  private final Set<String> datasetIds;

  private DocumentClassifier(
      @Nullable String aCrfId,
      @Nonnull Set<String> supplementalIds,
      @Nonnull Set<String> datasetIds
  ) {
    this.aCrfId = aCrfId;
    this.supplementalIds = supplementalIds;
    this.datasetIds = datasetIds;
  }

  @Nonnull
  public static DocumentClassifier newInstance(@Nullable OdmDocument document) {
    // If the document, its study or its metadata version is null, this Optional is empty, aCrfId
    // ends up null and both ID sets end up empty.
    Optional<MetadataVersion> version = Optional.ofNullable(document)
        .map(OdmDocument::getStudy)
        .map(Study::getMetadataVersion);

    // Blank IDs are filtered out here and in both sets below, so a document with a blank ID can
    // never match a category.
    String aCrfId = version.map(MetadataVersion::getAnnotatedCrf)
        .map(AnnotatedCrf::getDocumentReference)
        .map(DocumentReference::getDocumentId)
        .filter(id -> !StringSupport.isBlank(id))
        .orElse(null);

    Set<String> supplementalIds = version.map(MetadataVersion::getSupplementalDocuments)
        .map(SupplementalDocuments::getDocumentReferences)
        .map(Collection::stream)
        .orElse(Stream.empty())
        .map(DocumentReference::getDocumentId)
        .filter(id -> !StringSupport.isBlank(id))
        .collect(Collectors.toSet());

    // Item groups with no document are dropped before the ID is read, so getId is never called on
    // null.
    Set<String> datasetIds = version.map(MetadataVersion::getItemGroups)
        .orElse(Collections.emptyList())
        .stream()
        .map(ItemGroup::getDocument)
        .filter(Objects::nonNull)
        .map(Document::getId)
        .filter(id -> !StringSupport.isBlank(id))
        .collect(Collectors.toSet());

    return new DocumentClassifier(aCrfId, supplementalIds, datasetIds);
  }

  @Nonnull
  public OdmDocumentModel newDocument(@Nonnull Document document) {
    DocumentType type = classify(document);
    return new OdmDocumentModel(document, type);
  }

  @Nonnull
  private DocumentType classify(@Nonnull Document document) {
    // The checks run in this order, so an ID that is both the annotated CRF and a supplemental
    // document is classed CRF, and supplemental takes precedence over dataset.
    if (aCrfId != null && aCrfId.equals(document.getId())) {
      return DocumentType.CRF;
    }
    if (supplementalIds.contains(document.getId())) {
      return DocumentType.SUPPLEMENTAL;
    }
    if (datasetIds.contains(document.getId())) {
      return DocumentType.DATASET;
    }
    // Any unmatched ID falls through to OTHER, including blank IDs and every ID when the metadata
    // version was missing.
    return DocumentType.OTHER;
  }
}
