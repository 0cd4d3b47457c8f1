/*
 * Reads controlled terminology from an ODM document, deriving metadata on each getMetadata() call
 * by running a new TerminologyMetadataExtractor over getOdmDocument(), which may return null.
 */
package net.sollatro.drawsome.cdisc.terminologies;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.TerminologyMetadata;
import net.sollatro.drawsome.cdisc.metadata.TerminologyMetadataExtractor;
import net.sollatro.drawsome.odm.models.OdmDocument;

public interface OdmControlledTerminologyReader extends ControlledTerminologyReader {

  @Nullable
  OdmDocument getOdmDocument();

  @Override
  @Nonnull
  default TerminologyMetadata getMetadata() {
    final TerminologyMetadataExtractor extractor = TerminologyMetadataExtractor.newInstance();
    final OdmDocument odmDocument = this.getOdmDocument();
    return extractor.extract(odmDocument);
  }

}
