/*
 * Walks a parsed document depth-first and checks each element and each of its property keys
 * against a define metadata tree. The ODM metadata tree is consulted only to classify what the
 * define tree lacks. Anything present in the define tree is accepted silently. Anything absent is
 * reported as ODM_ONLY if the ODM tree has it and as UNKNOWN otherwise, by calling every
 * registered listener in registration order. Reporting is synchronous and nothing is collected, so
 * with no listeners the differences are dropped.
 */
package net.sollatro.drawsome.odm.schema.jaxp;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.models.AbstractElement;
import net.sollatro.drawsome.odm.models.OdmDocument;
import net.sollatro.drawsome.odm.models.schema.ElementMetadata;
import net.sollatro.drawsome.odm.models.schema.OdmDifferenceLevel;
import net.sollatro.drawsome.odm.models.schema.OdmDifferenceReason;
import net.sollatro.drawsome.odm.models.schema.OdmStructureDifference;
import net.sollatro.drawsome.odm.schema.OdmStructureComparer;

public final class DefaultOdmStructureComparer implements OdmStructureComparer {
  /**
   * Appended to by addListener; a listener added twice is called twice for each difference.
   */
  private final List<Consumer<OdmStructureDifference>> listeners;

  private DefaultOdmStructureComparer() {
    this.listeners = new ArrayList<>();
  }

  @Nonnull
  public static DefaultOdmStructureComparer newInstance() {
    return new DefaultOdmStructureComparer();
  }

  @Override
  public void addListener(@Nonnull Consumer<OdmStructureDifference> listener) {
    Objects.requireNonNull(listener);
    listeners.add(listener);
  }

  @Override
  public void compare(@Nonnull OdmDocument document,
                      @Nonnull ElementMetadata defineMetadata,
                      @Nonnull ElementMetadata odmMetadata) {
    Objects.requireNonNull(document);
    Objects.requireNonNull(defineMetadata);
    Objects.requireNonNull(odmMetadata);

    // Wrap each metadata tree in a synthetic parent so the document itself is looked up as a child.
    ElementMetadata defineRoot = ElementMetadata.builder()
                                     .setName("root")
                                     .addElement(() -> defineMetadata)
                                     .build();

    // For example, a document whose element name is ODM matches only if defineMetadata is itself
    // named ODM; otherwise the document is reported like any other unmatched element.
    ElementMetadata odmRoot = ElementMetadata.builder()
                                  .setName("root")
                                  .addElement(() -> odmMetadata)
                                  .build();

    compareElement(document, defineRoot, odmRoot);
  }

  /**
   * defineMetadata is non-null on every call made from this class. odmMetadata becomes null once
   * the walk has passed an element missing from the ODM tree, and the lookups then yield null.
   */
  private void compareElement(AbstractElement element,
                              ElementMetadata defineMetadata,
                              ElementMetadata odmMetadata) {
    ElementMetadata defineElement =
        defineMetadata == null ? null : defineMetadata.getElement(element.getElementName());

    ElementMetadata odmElement =
        odmMetadata == null ? null : odmMetadata.getElement(element.getElementName());

    // Only a define match descends into children, so children of an ODM-only or unknown element
    // are never checked or reported.
    if (defineElement != null) {
      compareAttributes(element, defineElement, odmElement);

      for (var childElement : element.getChildElements()) {
        compareElement(childElement, defineElement, odmElement);
      }
    } else if (odmElement == null) {
      OdmStructureDifference difference = OdmStructureDifference.builder()
          .setMessage("Encountered an unknown element '" + element.getElementName() + "'.")
          .setElement(element)
          .setLevel(OdmDifferenceLevel.ELEMENT)
          .setReason(OdmDifferenceReason.UNKNOWN)
          .build();

      reportDifference(difference);
    } else {
      OdmStructureDifference difference = OdmStructureDifference.builder()
          .setMessage("The element '" + element + "' is an ODM-only element and should not appear "
                      + "in the define.")
          .setElement(element)
          .setOdmMetadata(odmElement)
          .setLevel(OdmDifferenceLevel.ELEMENT)
          .setReason(OdmDifferenceReason.ODM_ONLY)
          .build();

      reportDifference(difference);
    }
  }

  private void compareAttributes(AbstractElement element,
                                 ElementMetadata defineElement,
                                 ElementMetadata odmElement) {
    for (var attributeName : element.getPropertyKeys()) {
      compareAttribute(element, attributeName, defineElement, odmElement);
    }
  }

  private void compareAttribute(AbstractElement element,
                                String attributeName,
                                ElementMetadata defineElement,
                                ElementMetadata odmElement) {
    // Each key is decided in this order: a define match reports nothing, then an ODM match gives
    // ODM_ONLY, and anything else is unknown. For example, key x absent from define but present in
    // ODM gives ODM_ONLY, and absent from both gives UNKNOWN.
    if (defineElement.getAttributeNames().contains(attributeName)) {
      return;
    }

    // odmElement may be null when the element exists only in the define tree, and in that case
    // every extra key is UNKNOWN.
    if (odmElement != null && odmElement.getAttributeNames().contains(attributeName)) {
      String message = "The attribute '" + attributeName + "' under element '"
                       + element.getElementName() + "' is an ODM-only attribute and should not "
                       + "appear in the define.";

      OdmStructureDifference difference = OdmStructureDifference.builder()
          .setMessage(message)
          .setElement(element)
          .setDefineMetadata(defineElement)
          .setOdmMetadata(odmElement)
          .setAttribute(attributeName)
          .setLevel(OdmDifferenceLevel.ATTRIBUTE)
          .setReason(OdmDifferenceReason.ODM_ONLY)
          .build();

      reportDifference(difference);
    } else {
      String message = "Encountered an unknown attribute '" + attributeName
                       + "' under element '" + element.getElementName() + "'.";

      OdmStructureDifference difference = OdmStructureDifference.builder()
          .setMessage(message)
          .setElement(element)
          .setDefineMetadata(defineElement)
          .setOdmMetadata(odmElement)
          .setAttribute(attributeName)
          .setLevel(OdmDifferenceLevel.ATTRIBUTE)
          .setReason(OdmDifferenceReason.UNKNOWN)
          .build();

      reportDifference(difference);
    }
  }

  /**
   * A listener that throws stops the later listeners and aborts the rest of the comparison.
   */
  private void reportDifference(OdmStructureDifference difference) {
    for (var listener : listeners) {
      listener.accept(difference);
    }
  }
}
