/*
 * Read-only view of a form: OID, name, repeating flag in three forms (nullable Boolean, primitive
 * with a fallback, raw string), description, references to its sections, aliases and extension
 * data. Section references can be looked up by OID, and the first match is returned.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ReadonlyBag;

public interface FormModel {

    @Nullable
    String getOid();

    @Nullable
    String getName();

    @Nullable
    Boolean isRepeating();

    boolean isRepeatingOrElse(boolean defaultValue);

    @Nullable
    String getIsRepeatingString();

    @Nullable
    String getDescription();

    @Nonnull
    Collection<FormSectionReferenceModel> getFormSectionReferences();

    @Nonnull
    Collection<FormSectionReferenceModel> getFormSectionReferencesByOid(@Nonnull String oid);

    /**
     * Returns the first element of getFormSectionReferencesByOid, or null when it is empty; with
     * duplicate OIDs, iteration order decides which reference comes back.
     */
    default @Nullable FormSectionReferenceModel getFormSectionReferenceByOid(@Nonnull String oid) {
        return getFormSectionReferencesByOid(oid).stream().findFirst().orElse(null);
    }

    @Nonnull
    Collection<String> getAliases();

    @Nonnull
    ReadonlyBag getExtensions();

}
