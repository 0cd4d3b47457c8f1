/*
 * Handles the children of the ODM document element, filling the OdmDocument that the root state
 * passes in. Study, ClinicalData and ReferenceData are each single-valued slots filled through
 * ElementState.setChildElement with the document's getter and setter, and each is parsed by its
 * own state. Any other child becomes an UnrecognizedElement attached to the document.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.ClinicalData;
import net.sollatro.drawsome.odm.models.OdmDocument;
import net.sollatro.drawsome.odm.models.ReferenceData;
import net.sollatro.drawsome.odm.models.Study;

final class OdmState implements ElementState {
  @Nonnull private final OdmDocument document;

  OdmState(@Nonnull OdmDocument document) {
    this.document = document;
  }

  @Nonnull
  @Override
  public ElementState acceptChild(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
    // The names carry no prefix, so the source must write these children without one to match.
    switch (element.getQualifiedName()) {
      case "Study":
        return getStudyState(context, element);

      case "ClinicalData":
        return getClinicalDataState(context, element);

      case "ReferenceData":
        return getReferenceDataState(context, element);

      default:
        // The document is non-null here, so the unknown child is stored on it and the element
        // listeners are notified.
        return context.newUnexpectedState(this.document, element);
    }
  }

  @Nonnull
  private ElementState getStudyState(@Nonnull OdmParseContext context,
      @Nonnull ElementData element) {
    // The getter and setter pair lets the helper work with the document's single Study slot.
    return ElementState.setChildElement(context, element,
        document, document::getStudy, document::setStudy, Study::new, StudyState::new);
  }

  @Nonnull
  private ElementState getClinicalDataState(@Nonnull OdmParseContext context,
      @Nonnull ElementData element) {
    return ElementState.setChildElement(context, element,
        document, document::getClinicalData, document::setClinicalData,
        ClinicalData::new, ClinicalDataState::new);
  }

  @Nonnull
  private ElementState getReferenceDataState(@Nonnull OdmParseContext context,
      @Nonnull ElementData element) {
    return ElementState.setChildElement(context, element,
        document, document::getReferenceData, document::setReferenceData,
        ReferenceData::new, ReferenceDataState::new);
  }
}
