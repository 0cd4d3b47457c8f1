/*
 * A read-only form with its OID, name, repeating flag in three forms, description, section
 * references, aliases and extensions.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ReadonlyBag;

public interface FormModel
{
    @Nullable String getOid();
    @Nullable String getName();
    @Nullable Boolean isRepeating();
    boolean isRepeatingOrElse(boolean defaultValue);
    @Nullable String getIsRepeatingString();
    @Nullable String getDescription();
    @Nonnull Collection<FormSectionReferenceModel> getFormSectionReferences();
    @Nonnull Collection<FormSectionReferenceModel> getFormSectionReferencesByOid(@Nonnull String oid);
    /**
     * Returns the first reference from getFormSectionReferencesByOid, or null when none matches.
     */
    @Nullable default FormSectionReferenceModel getFormSectionReferenceByOid(@Nonnull String oid)
    {
        return getFormSectionReferencesByOid(oid).stream().findFirst().orElse(null);
    }
    @Nonnull Collection<String> getAliases();
    @Nonnull ReadonlyBag getExtensions();
}
