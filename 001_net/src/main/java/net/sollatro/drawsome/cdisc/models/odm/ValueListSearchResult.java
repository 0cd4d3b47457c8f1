/*
 * Immutable holder that bundles a ValueList with the ODM document and metadata version it was
 * found in. This keeps together the context needed to interpret the value list.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.models.MetadataVersion;
import net.sollatro.drawsome.odm.models.OdmDocument;
import net.sollatro.drawsome.odm.models.ValueList;

/**
 * An internal class used to pass around a ValueList and related metadata.
 */
final class ValueListSearchResult {
  @Nonnull
  private final OdmDocument document;

  @Nonnull
  private final MetadataVersion version;

  @Nonnull
  private final ValueList valueList;

  /**
   * Stores the arguments as given, without checking them; nothing can be changed after
   * construction.
   */
  public ValueListSearchResult(@Nonnull final OdmDocument document,
                               @Nonnull final MetadataVersion version,
                               @Nonnull final ValueList valueList) {
    this.document = document;
    this.version = version;
    this.valueList = valueList;
  }

  @Nonnull
  public OdmDocument getDocument() {
    return document;
  }

  @Nonnull
  public MetadataVersion getVersion() {
    return version;
  }

  @Nonnull
  public ValueList getValueList() {
    return valueList;
  }
}
