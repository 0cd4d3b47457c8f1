package net.sollatro.drawsome.cdisc.metadata;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Wrappers for various XML Namespace URI within Define documents
 */
public interface DefineXmlNamespaces {
  /**
   * XML namespace URIs for Define-XML version 1.0.
   */
  @Nonnull
  DefineXmlNamespaces V1_0 = new DefineXmlNamespacesV1();
  /**
   * XML namespace URIs for Define-XML version 2.0.
   */
  @Nonnull
  DefineXmlNamespaces V2_0 = new DefineXmlNamespacesV2();
  /**
   * XML namespace URIs for Define-XML version 2.1.
   */
  @Nonnull
  DefineXmlNamespaces V2_1 = new DefineXmlNamespacesV21();

  /**
   * Locates the instance of {@link DefineXmlNamespaces} for the applied Define-XML version.
   *
   * @param version   A known Define-XML version
   * @return The {@link DefineXmlNamespaces} that represents the Define-XML namespaces for the specified version,
   *         or {@code null} if the version is not one of the known versions
   */
  @Nullable
  static DefineXmlNamespaces from(@Nonnull final DefineVersion version) {
    // Compared by reference, so only the DefineVersion constants map. Any other instance, even of
    // an equal version, returns null.
    if (version == DefineVersion.V1_0) {
      return V1_0;
    } else if (version == DefineVersion.V2_0) {
      return V2_0;
    } else if (version == DefineVersion.V2_1) {
      return V2_1;
    } else {
      return null;
    }
  }

  // Namespace: http://www.cdisc.org/ns/odm
  /**
   * ODM namespace is not explicitly namespaced, essentially its prefix is empty.
   * <p>
   * Sample usage: {@code <ODM>}
   */
  @Nonnull
  default String odmPrefix() {
    // Empty because ODM elements use the default namespace. Joining this prefix with ":" would
    // produce an invalid name such as ":ODM".
    return "";
  }

  /**
   * Full ODM namespace URI.
   * <p>
   * Valid values for ODM:
   * <ul>
   *   <li>http://www.cdisc.org/ns/odm/v1.2</li>
   *   <li>http://www.cdisc.org/ns/odm/v1.3</li>
   * </ul>
   * <p>
   * Sample usage: {@code xmlns="http://www.cdisc.org/ns/odm/v1.3"}
   */
  @Nonnull
  String odmUrl();

  // Namespace: http://www.cdisc.org/ns/def
  /**
   * Define namespace prefix.
   * <p>
   * Sample usage: {@code <def:Document>}
   */
  @Nonnull
  default String definePrefix() {
    // This prefix matches the "xmlns:def" attribute that DefineMetadataExtractor reads to detect
    // the version.
    return "def";
  }

  /**
   * Full Define-XML namespace URI.
   * <p>
   * Valid values for Define-XML:
   * <ul>
   *   <li>http://www.cdisc.org/ns/def/v1.0</li>
   *   <li>http://www.cdisc.org/ns/def/v2.0</li>
   *   <li>http://www.cdisc.org/ns/def/v2.1</li>
   * </ul>
   * <p>
   * Sample usage: {@code xmlns:def="http://www.cdisc.org/ns/def/v2.1"}
   */
  @Nonnull
  String defineUrl();

  // Namespace: http://www.ixrovo.org/schema/validator
  /**
   * Validator namespace prefix.
   * <p>
   * Sample usage: {@code val:ConformanceRule}
   */
  @Nonnull
  default String validatorPrefix() {
    return "val";
  }

  /**
   * Validator namespace URI, the same for all Define-XML versions.
   * <p>
   * Sample usage: {@code xmlns:val="http://www.ixrovo.org/schema/validator"}
   */
  @Nonnull
  default String validatorUrl() {
    // Not overridden by the version classes, which implement only odmUrl and defineUrl, so all
    // versions emit this same URI.
    return "http://www.ixrovo.org/schema/validator";
  }

  // Namespace: http://ncicb.nci.nih.gov/xml/odm/EVS/CDISC
  /**
   * NCI ODM namespace prefix.
   * <p>
   * Sample usage: {@code <nciodm:CDISCSDTMVersion>}
   */
  @Nonnull
  default String nciOdmPrefix() {
    return "nciodm";
  }

  /**
   * NCI ODM namespace URI, the same for all Define-XML versions.
   * <p>
   * Sample usage: {@code xmlns:nciodm="http://ncicb.nci.nih.gov/xml/odm/EVS/CDISC"}
   */
  @Nonnull
  default String nciOdmUrl() {
    // Shared by all versions, like the validator URI.
    return "http://ncicb.nci.nih.gov/xml/odm/EVS/CDISC";
  }

  // Namespace: http://www.cdisc.org/ns/arm/v1.0
  /**
   * Analysis Results Metadata (ARM) namespace prefix.
   * <p>
   * Sample usage: {@code <arm:ResultDisplays>}
   */
  @Nonnull
  default String armPrefix() {
    return "arm";
  }

  /**
   * Analysis Results Metadata (ARM) namespace URI, the same for all Define-XML versions.
   * <p>
   * Sample usage: {@code xmlns:arm="http://www.cdisc.org/ns/arm/v1.0"}
   */
  @Nonnull
  default String armUrl() {
    // Stays at v1.0 whatever the Define-XML version.
    return "http://www.cdisc.org/ns/arm/v1.0";
  }

  // http://www.w3.org/1999/xlink
  /**
   * W3 XLINK namespace prefix.
   * <p>
   * Sample usage: {@code <xlink:href>}
   */
  @Nonnull
  default String xlinkPrefix() {
    return "xlink";
  }

  /**
   * W3 XLINK namespace URI.
   * <p>
   * Sample usage: {@code xmlns:xlink="http://www.w3.org/1999/xlink"}
   */
  @Nonnull
  default String xlinkUrl() {
    return "http://www.w3.org/1999/xlink";
  }

  // http://www.w3.org/2001/XMLSchema-instance
  /**
   * XML Schema instance namespace prefix.
   * <p>
   * Sample usage: {@code <xsi:noNamespaceSchemaLocation>}
   */
  @Nonnull
  default String xsiPrefix() {
    return "xsi";
  }

  /**
   * XML Schema instance namespace URI.
   * <p>
   * Sample usage: {@code xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"}
   */
  @Nonnull
  default String xsiUrl() {
    return "http://www.w3.org/2001/XMLSchema-instance";
  }
}
