/*
 * A read-only reference from metadata to a document: the raw document text, the nullable resolved
 * document, page numbers and extensions.
 */
package net.sollatro.drawsome.cdisc.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ReadonlyBag;

public interface DocumentReferenceModel
{
    @Nullable String getDocumentText();
    @Nullable DocumentModel getDocument();
    @Nullable String getPageNumbers();
    @Nonnull ReadonlyBag getExtensions();
}
