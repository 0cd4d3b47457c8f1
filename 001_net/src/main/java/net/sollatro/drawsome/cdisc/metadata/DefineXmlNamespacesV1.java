/*
 * Supplies the Define-XML 1.0 namespaces, ODM v1.2 and def v1.0; all other prefixes and URIs use
 * interface defaults.
 */
package net.sollatro.drawsome.cdisc.metadata;

import javax.annotation.Nonnull;

final class DefineXmlNamespacesV1 implements DefineXmlNamespaces {
  @Nonnull
  @Override
  public String odmUrl() {
    return "http://www.cdisc.org/ns/odm/v1.2";
  }

  @Nonnull
  @Override
  public String defineUrl() {
    return "http://www.cdisc.org/ns/def/v1.0";
  }
}
