/*
 * Read-only view of a form section: OID, name, repeating flag in nullable, fallback and raw-string
 * forms, description, question references, aliases and extension data. Question references can be
 * looked up by OID, and the first match is returned.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ReadonlyBag;

public interface FormSectionModel {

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
    Collection<QuestionReferenceModel> getQuestionReferences();

    @Nonnull
    Collection<QuestionReferenceModel> getQuestionReferencesByOid(@Nonnull String oid);

    /**
     * Returns the first element of getQuestionReferencesByOid, or null when nothing matches; with
     * duplicate OIDs, the collection's iteration order decides.
     */
    default @Nullable QuestionReferenceModel getQuestionReferenceByOid(@Nonnull String oid) {
        return getQuestionReferencesByOid(oid).stream().findFirst().orElse(null);
    }

    @Nonnull
    Collection<String> getAliases();

    @Nonnull
    ReadonlyBag getExtensions();

}
