package net.sollatro.drawsome.odm.schema;

import java.io.InputStream;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.models.schema.ElementMetadata;

/**
 * Instances which implement this interface are able to convert an ODM definition document into an
 * {@link ElementMetadata} instance. Typically, this will be implemented using a SAX or StAX XML
 * parser.
 */
public interface OdmMetadataParser {
  /**
   * Parses the given stream, which is expected to correspond to an XML file.
   *
   * @param stream
   *          stream corresponding to an XML file of the ODM metadata
   * @return an {@link ElementMetadata} instance which carries the metadata within the given XML
   */
  @Nonnull
  ElementMetadata parseXml(@Nonnull InputStream stream);
}
