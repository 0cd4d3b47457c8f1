/*
 * A read-only document entry with a nullable OID, href and title, a type that is never null, and
 * extensions.
 */
package net.sollatro.drawsome.cdisc.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.keys.DocumentKey;
import net.sollatro.drawsome.data.ReadonlyBag;

public interface DocumentModel
{
    @Nonnull default DocumentKey asKey() { return DocumentKey.of(getOid()); }
    
    @Nullable String getOid();
    @Nonnull DocumentType getType();
    @Nullable String getHref();
    @Nullable String getTitle();
    @Nonnull ReadonlyBag getExtensions();
}
