/*
 * Read-only view of a comment: its OID, a description, document references and extension data.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.keys.CommentKey;
import net.sollatro.drawsome.data.ReadonlyBag;

public interface CommentModel {

    /**
     * Keyed by OID alone, so comments with equal OIDs map to the same key whatever their
     * descriptions say.
     */
    default @Nonnull CommentKey asKey() {
        return CommentKey.of(getOid());
    }

    @Nullable
    String getOid();

    @Nullable
    String getDescription();

    @Nonnull
    Collection<DocumentReferenceModel> getDocumentReferences();

    @Nonnull
    ReadonlyBag getExtensions();

}
