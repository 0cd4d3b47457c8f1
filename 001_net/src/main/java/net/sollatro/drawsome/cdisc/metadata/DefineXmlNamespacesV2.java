/*
 * Supplies the Define-XML 2.0 namespaces, ODM v1.3 and def v2.0; all other prefixes and URIs use
 * interface defaults.
 */
package net.sollatro.drawsome.cdisc.metadata;

import javax.annotation.Nonnull;

final class DefineXmlNamespacesV2 implements DefineXmlNamespaces {
  @Nonnull
  @Override
  public String odmUrl() {
    return "http://www.cdisc.org/ns/odm/v1.3";
  }

  @Nonnull
  @Override
  public String defineUrl() {
    return "http://www.cdisc.org/ns/def/v2.0";
  }
}
