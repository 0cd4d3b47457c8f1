/*
 * A read-only analysis display with a name, a description, document references, and results that
 * can be looked up by OID, plus an extension bag.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.keys.ArmDisplayKey;
import net.sollatro.drawsome.data.ReadonlyBag;

public interface ArmDisplayModel
{
    /**
     * The key is built from the name alone, which may be null.
     */
    @Nonnull default ArmDisplayKey asKey() { return ArmDisplayKey.of(getName()); }

    @Nullable String getName();
    @Nullable String getDescription();
    @Nonnull Collection<DocumentReferenceModel> getDocumentReferences();
    /**
     * Returns the first element of getResultsByOid, or null when that collection is empty; "first"
     * follows the implementing collection's iteration order.
     */
    @Nullable default ArmResultModel getResultByOid(@Nonnull String oid)
    {
        return getResultsByOid(oid).stream().findFirst().orElse(null);
    }
    @Nonnull Collection<ArmResultModel> getResults();
    @Nonnull Collection<ArmResultModel> getResultsByOid(@Nonnull String oid);
    @Nonnull ReadonlyBag getExtensions();
}
