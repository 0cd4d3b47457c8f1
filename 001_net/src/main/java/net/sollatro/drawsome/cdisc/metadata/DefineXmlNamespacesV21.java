/*
 * Supplies the Define-XML 2.1 namespaces, ODM v1.3 as in 2.0 and def v2.1; other prefixes and URIs
 * use interface defaults.
 */
package net.sollatro.drawsome.cdisc.metadata;

import javax.annotation.Nonnull;

final class DefineXmlNamespacesV21 implements DefineXmlNamespaces {
  @Nonnull
  @Override
  public String odmUrl() {
    return "http://www.cdisc.org/ns/odm/v1.3";
  }

  @Nonnull
  @Override
  public String defineUrl() {
    return "http://www.cdisc.org/ns/def/v2.1";
  }
}
