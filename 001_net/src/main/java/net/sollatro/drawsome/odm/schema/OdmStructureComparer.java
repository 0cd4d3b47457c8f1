/*
 * Contract for checking a parsed document against two metadata trees, one for the define and one
 * for ODM. Each mismatch is reported to listeners registered through addListener before compare is
 * called.
 */
package net.sollatro.drawsome.odm.schema;

import java.util.function.Consumer;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.models.OdmDocument;
import net.sollatro.drawsome.odm.models.schema.ElementMetadata;
import net.sollatro.drawsome.odm.models.schema.OdmStructureDifference;

public interface OdmStructureComparer {
  void addListener(@Nonnull Consumer<OdmStructureDifference> listener);

  void compare(@Nonnull OdmDocument document,
               @Nonnull ElementMetadata defineMetadata,
               @Nonnull ElementMetadata odmMetadata);
}
