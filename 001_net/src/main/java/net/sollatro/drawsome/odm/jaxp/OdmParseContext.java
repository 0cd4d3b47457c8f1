/*
 * Lets element states create child states and report unexpected elements or text without depending
 * on the handler class. OdmHandler implements it, and the default overload picks where an
 * unrecognized element is stored based on its parent.
 */
package net.sollatro.drawsome.odm.jaxp;

import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.AbstractElement;
import net.sollatro.drawsome.odm.models.UnrecognizedElement;

public interface OdmParseContext {
  @Nonnull
  default ElementState newUnexpectedState(@Nullable AbstractElement parent,
      @Nonnull ElementData element) {
    // A null parent, as used for filtered-out elements, gives a setter that discards the
    // unrecognized element. Otherwise the element is added to the parent.
    if (parent == null) {
      return newUnexpectedState(element, e -> {});
    }

    return newUnexpectedState(element, parent::addUnrecognizedElement);
  }

  @Nonnull
  ElementState newUnexpectedState(@Nonnull ElementData element,
      @Nonnull Consumer<UnrecognizedElement> setter);

  @Nonnull
  ElementState newLeafState(@Nonnull AbstractElement element);

  void reportUnexpectedElement(@Nonnull ElementData element);

  void reportUnexpectedContent(@Nullable String contents);
}
