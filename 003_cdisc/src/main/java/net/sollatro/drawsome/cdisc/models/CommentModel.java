package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.keys.CommentKey;
import net.sollatro.drawsome.data.ReadonlyBag;

/**
 * An interface representing a comment in an ODM file.
 *
 * This interface is read-only.
 */
public interface CommentModel
{
    /**
     * The key is derived from the OID alone; the description and references play no part.
     */
    @Nonnull default CommentKey asKey() { return CommentKey.of(getOid()); }

    // Model properties

    /**
     * @return OID
     */
    @Nullable String getOid();

    /**
     * @return description
     */
    @Nullable String getDescription();

    /**
     * @return list of document references
     */
    @Nonnull Collection<DocumentReferenceModel> getDocumentReferences();
    @Nonnull ReadonlyBag getExtensions();
}
