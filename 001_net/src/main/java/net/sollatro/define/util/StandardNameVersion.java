/*
 * Holds a standard's name and version as parsed from a Define-XML standard OID, and writes them
 * back joined by one space. The method fromOid splits at the last space, and equals and hashCode
 * compare both parts exactly, case included.
 */
package net.sollatro.define.util;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * Represents a standard OID in Define-XML, which is composed of the name of the standard, followed by version number, separated by a space.
 */
public final class StandardNameVersion
{
    private final String name;
    private final String version;

    public StandardNameVersion(String name, String version) {
        this.name = name;
        this.version = version;
    }

    /**
     * Trims first, so null, blank or single-word input has no space and returns null; "ADaM IG
     * 1.1" gives name "ADaM IG" and version "1.1". Trimming the name drops extra spaces before the
     * version, so "SDTMIG  3.3" gives "SDTMIG".
     */
    public static StandardNameVersion fromOid(String standardOid)
    {
        String standardText = StringUtils.trimToNull(standardOid);

        int lastIndex = Strings.CS.lastIndexOf(standardText, " ");
        if (lastIndex == -1) return null;

        String standardName = standardText.substring(0, lastIndex).trim();
        String standardVersion = standardText.substring(lastIndex + 1);
        return new StandardNameVersion(standardName, standardVersion);
    }

    public String getName()
    {
        return name;
    }

    public String getVersion()
    {
        return version;
    }

    public String display()
    {
        return String.join(" ", name, version);
    }

    @Override
    public String toString()
    {
        return display();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StandardNameVersion that = (StandardNameVersion) o;
        return Objects.equals(name, that.name) && Objects.equals(version, that.version);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(name, version);
    }
}
