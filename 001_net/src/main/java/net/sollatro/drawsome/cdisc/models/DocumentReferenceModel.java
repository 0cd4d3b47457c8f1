/*
 * Read-only link from an item to a document, with the target given as raw text and as a nullable
 * model, an optional page-number string and extension data.
 */
package net.sollatro.drawsome.cdisc.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ReadonlyBag;

public interface DocumentReferenceModel {

    @Nullable
    String getDocumentText();

    @Nullable
    DocumentModel getModel();

    @Nullable
    String getPageNumbers();

    @Nonnull
    ReadonlyBag getExtensions();

}
