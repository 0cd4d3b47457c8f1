package net.sollatro.drawsome.cdisc.models;

import javax.annotation.Nullable;

/**
 * A document as written, its resolved model, and page numbers.
 */
public interface DocumentReferenceModel
{
    @Nullable String getDocumentText();
    @Nullable DocumentModel getDocument();
    @Nullable String getPageNumbers();
}
