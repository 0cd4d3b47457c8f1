/*
 * Parses an XML stream into an ODM document, signalling failures with OdmException; the result may
 * be null.
 */
package net.sollatro.drawsome.cdisc.valuelevel;

import java.io.InputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.odm.OdmException;
import net.sollatro.drawsome.odm.models.OdmDocument;

public interface ValueLevelParser {

  @Nullable
  OdmDocument parseXml(
      @Nonnull
      InputStream input
  ) throws OdmException;

}
