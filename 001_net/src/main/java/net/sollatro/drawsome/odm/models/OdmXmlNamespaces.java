/*
 * Collects namespace URIs and prefixes related to ODM, together with a URI-to-prefix lookup table
 * that is built once when the class is initialized. The mapping is many-to-one: both ODM URIs
 * share ODM_XML_NAMESPACE_PREFIX, and the three def URIs all map to "def".
 * translateXmlNamespacePrefix falls back to a prefix supplied by the caller, while getPrefix
 * returns null for a URI it does not know.
 */
package net.sollatro.drawsome.odm.models;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>Holds XML Namespace URIs related to ODM.</p>
 */
public final class OdmXmlNamespaces {

    /**
     * A private constructor keeps this holder of constants and static methods from being
     * instantiated.
     */
    private OdmXmlNamespaces() {
    }

    public static final String ODM_XML_NAMESPACE_PREFIX = "";

    public static final String ODM_XML_NAMESPACE_URI_V1_2 = "http://www.cdisc.org/ns/odm/v1.2";
    public static final String ODM_XML_NAMESPACE_URI_V1_3 = "http://www.cdisc.org/ns/odm/v1.3";

    public static final String XLINK_XML_NAMESPACE_URI = "http://www.w3.org/1999/xlink";
    public static final String XLINK_XML_NAMESPACE_PREFIX = "xlink";

    public static final String DEF_XML_NAMESPACE_URI_V1_0 = "http://www.cdisc.org/ns/def/v1.0";
    public static final String DEF_XML_NAMESPACE_URI_V2_0 = "http://www.cdisc.org/ns/def/v2.0";
    public static final String DEF_XML_NAMESPACE_URI_V2_1 = "http://www.cdisc.org/ns/def/v2.1";
    public static final String DEF_XML_NAMESPACE_PREFIX = "def";

    public static final String XSI_XML_NAMESPACE_URI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSI_XML_NAMESPACE_PREFIX = "xsi";

    public static final String NCIODM_XML_NAMESPACE_URI = "http://ncicb.nci.nih.gov/xml/odm/EVS/CDISC";
    public static final String NCIODM_XML_NAMESPACE_PREFIX = "nciodm";

    public static final String VAL_XML_NAMESPACE_URI = "http://www.ixrovo.org/schema/validator";
    public static final String VAL_XML_NAMESPACE_PREFIX = "val";

    public static final String OCE_XML_NAMESPACE_URI = "http://oce.ixrovo.com";
    public static final String OCE_XML_NAMESPACE_PREFIX = "oce";

    public static final String DATASET_XML_XML_NAMESPACE_URI = "http://www.cdisc.org/ns/Dataset-XML/v1.0";
    public static final String DATASET_XML_XML_PREFIX = "data";

    public static final String ARM_XML_PREFIX = "arm";
    public static final String ARM_XML_NAMESPACE_URI_V1_0 = "http://www.cdisc.org/ns/arm/v1.0";

    /**
     * The initializer runs when the class loads. The String constants it reads are compile-time
     * constants, so their values are available even though they are declared before the map. Only
     * reads of the map appear after it is built.
     */
    @Nonnull
    private static final Map<String, String> URI_TO_PREFIX_MAP = getUriToPrefixMap();

    @Nonnull
    private static Map<String, String> getUriToPrefixMap() {
        final Map<String, String> map = new HashMap<>();

        // Both ODM versions map to the same prefix, so a lookup gives the prefix but cannot tell
        // which version the URI was.
        map.put(ODM_XML_NAMESPACE_URI_V1_2, ODM_XML_NAMESPACE_PREFIX);
        map.put(ODM_XML_NAMESPACE_URI_V1_3, ODM_XML_NAMESPACE_PREFIX);

        map.put(XLINK_XML_NAMESPACE_URI, XLINK_XML_NAMESPACE_PREFIX);

        // All three def versions share the "def" prefix, matching the "def:" keys such as
        // OdmDocument.CONTEXT_ATTRIBUTE.
        map.put(DEF_XML_NAMESPACE_URI_V1_0, DEF_XML_NAMESPACE_PREFIX);
        map.put(DEF_XML_NAMESPACE_URI_V2_0, DEF_XML_NAMESPACE_PREFIX);
        map.put(DEF_XML_NAMESPACE_URI_V2_1, DEF_XML_NAMESPACE_PREFIX);

        map.put(XSI_XML_NAMESPACE_URI, XSI_XML_NAMESPACE_PREFIX);

        map.put(NCIODM_XML_NAMESPACE_URI, NCIODM_XML_NAMESPACE_PREFIX);

        map.put(VAL_XML_NAMESPACE_URI, VAL_XML_NAMESPACE_PREFIX);

        map.put(OCE_XML_NAMESPACE_URI, OCE_XML_NAMESPACE_PREFIX);

        map.put(DATASET_XML_XML_NAMESPACE_URI, DATASET_XML_XML_PREFIX);

        map.put(ARM_XML_NAMESPACE_URI_V1_0, ARM_XML_PREFIX);

        return map;
    }

    /**
     * @param proposedPrefix the proposed prefix to use if the URI doesn't have a known correct prefix
     * @param uri the namespace URI
     * @return the prefix for the specified URI if it is a known ODM-related URI,
     * otherwise the proposed prefix
     */
    @Nonnull
    public static String translateXmlNamespacePrefix(@Nonnull final String proposedPrefix, @Nonnull final String uri) {
        // A known URI wins over the caller's choice. For example, ("ns1",
        // DEF_XML_NAMESPACE_URI_V2_0) gives "def", while an unlisted URI gives back "ns1"
        // unchanged.
        return URI_TO_PREFIX_MAP.getOrDefault(uri, proposedPrefix);
    }

    /**
     * @param uri the namespace URI
     * @return the prefix for the specified URI if it is a known ODM-related URI
     *         otherwise, null
     */
    @Nullable
    public static String getPrefix(@Nonnull final String uri) {
        // A known URI always maps to a non-null prefix, including the ODM URIs, so a null result
        // by itself means the URI is not in the table.
        return URI_TO_PREFIX_MAP.get(uri);
    }
}
