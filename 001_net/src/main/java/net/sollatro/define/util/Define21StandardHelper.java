package net.sollatro.define.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sollatro.define.models.DefineMetadata;
import net.sollatro.drawsome.models.Version;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class Define21StandardHelper
{
    private Define21StandardHelper() { }

    /**
     * Determines the <i>primary standard</i> of the define based on the given
     * list of StandardOIDs and also a Definemetadata object.  This is a utility
     * that is used in multiple places to get essentially the same information.
     * @param standardOIDs The standards used in the define
     * @param defineMetadata A DefineMetadata object containing information like the OIDs and relevant labels.
     * @return A StandardNameVersion object which contains the name and version of the primary standard.
     */
    public static StandardNameVersion getPrimaryStandard(List<String> standardOIDs, DefineMetadata defineMetadata)
    {
        final Map<String, StandardNameVersion> standardToVersion = new HashMap<>();

        boolean hasAdam = false;
        boolean hasSDTM = false;
        boolean hasSend = false;

        for (final String standardOID : standardOIDs) {
            if (StringUtils.isBlank(standardOID)) continue;
            // OIDs starting with SDTMIG-, ADAMIG- or SENDIG- in any case are skipped before both
            // the version cache and the flag checks below.
            if (isExtensionStandard(standardOID)) continue;

            StandardNameVersion standardNameVersion = StandardNameVersion.fromOid(standardOID);
            if (standardNameVersion != null) {

                // Entries are keyed by the label from the metadata, not by the OID's name, so
                // several OIDs for one standard compete for a single slot. Names matching none of
                // the three share the "" key.
                final String standardLabel = getStandardLabel(standardNameVersion.getName(), defineMetadata);

                final StandardNameVersion cachedNameAndVersion = standardToVersion.get(standardLabel);
                final Version currentVersion = Version.parse(standardNameVersion.getVersion());
                if (cachedNameAndVersion != null) {
                    // If we've seen/cached a version for this standard we will only change it if
                    // this new one is greater than what we've seen.
                    final Version cachedVersion = Version.parse(cachedNameAndVersion.getVersion());
                    // Keeps the highest version seen; on a tie the first one stays.
                    if (currentVersion.compareTo(cachedVersion) > 0) {
                        standardToVersion.put(standardLabel, standardNameVersion);
                    }
                } else {
                    // If not, we'll just use the version we have.
                    standardToVersion.put(standardLabel, standardNameVersion);
                }
            }
            // Flags come from the whole OID, so an OID without a space still sets one even though
            // fromOid gave nothing to cache; the lookup below can then return null.
            if (Strings.CI.contains(standardOID, "ADAM")) {
                hasAdam = true;
            } else if (Strings.CI.contains(standardOID, "SDTM")) {
                hasSDTM = true;
            } else if (Strings.CI.contains(standardOID, "SEND")) {
                hasSend = true;
            }
        }
        // ADaM takes precedence over SDTM, and SDTM over SEND, whatever order the OIDs came in.
        // Returns null when none of the three appears.
        if (hasAdam) {
            return standardToVersion.get(defineMetadata.getStandards().adam());
        } else if (hasSDTM) {
            return standardToVersion.get(defineMetadata.getStandards().sdtm());
        } else if (hasSend) {
            return standardToVersion.get(defineMetadata.getStandards().send());
        }
        return null;
    }

    private static String getStandardLabel(String label, DefineMetadata defineMetadata) {
        if (Strings.CI.contains(label, "ADAM")) {
            return defineMetadata.getStandards().adam();
        } else if (Strings.CI.contains(label, "SDTM")) {
            return defineMetadata.getStandards().sdtm();
        } else if (Strings.CI.contains(label, "SEND")) {
            return defineMetadata.getStandards().send();
        } else
            return "";
    }

    private static boolean isExtensionStandard(String standardOID) {
        standardOID = standardOID.toUpperCase();

        return standardOID.startsWith("SDTMIG-") || standardOID.startsWith("ADAMIG-")
            || standardOID.startsWith("SENDIG-");
    }
}
