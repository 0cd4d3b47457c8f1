/*
 * Read-only view of a referenced document: OID, a non-null type, href, title and extension data.
 */
package net.sollatro.drawsome.cdisc.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.keys.DocumentKey;
import net.sollatro.drawsome.data.ReadonlyBag;

public interface DocumentModel {

    /**
     * Keyed by OID only, so documents with the same OID but different titles or hrefs share a key.
     */
    default @Nonnull DocumentKey asKey() {
        return DocumentKey.of(getOid());
    }

    @Nullable
    String getOid();

    @Nonnull
    DocumentType getType();

    @Nullable
    String getHref();

    @Nullable
    String getTitle();

    @Nonnull
    ReadonlyBag getExtensions();

}
