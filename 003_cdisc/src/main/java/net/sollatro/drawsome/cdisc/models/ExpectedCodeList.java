/*
 * An immutable pair of a nullable code-list OID and name, as produced by
 * ExpectedCodeListTemplate.apply.
 */
package net.sollatro.drawsome.cdisc.models;

import javax.annotation.Nullable;

public final class ExpectedCodeList
{
    @Nullable private final String oid;
    @Nullable private final String name;

    public ExpectedCodeList(@Nullable String oid, @Nullable String name)
    {
        this.oid = oid;
        this.name = name;
    }

    @Nullable public String getOid() { return oid; }
    @Nullable public String getName() { return name; }
}
