/*
 * Wraps an ODM DocumentReference. Its document id is resolved to a DocumentModel through the
 * shared factory, and its PDF page references are rendered as one string.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.DocumentModel;
import net.sollatro.drawsome.cdisc.models.DocumentReferenceModel;
import net.sollatro.drawsome.cdisc.models.ModelFactory;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.DocumentReference;
import net.sollatro.drawsome.odm.models.PdfPageReference;

public final class OdmDocumentReferenceModel implements DocumentReferenceModel {
    @Nonnull
    private final ModelFactory factory;
    @Nonnull
    private final DocumentReference reference;

    /**
     * Package-private; the factory is kept so the referenced document can be looked up on each
     * request.
     */
    OdmDocumentReferenceModel(@Nonnull final ModelFactory factory, @Nonnull final DocumentReference reference) {
        this.factory = factory;
        this.reference = reference;
    }

    @Nonnull
    public DocumentReference getDocumentReference() {
        return this.reference;
    }

    @Nullable
    @Override
    public String getDocumentText() {
        return this.reference.getDocumentId();
    }

    @Nullable
    @Override
    public DocumentModel getDocument() {
        final String documentId = this.reference.getDocumentId();

        // A missing document id short-circuits to null without consulting the factory.
        return documentId == null ? null : this.factory.getDocumentByOid(documentId);
    }

    @Nullable
    @Override
    public String getPageNumbers() {
        // The string form of the page references, including for an empty or absent list, is
        // decided entirely by PdfPageReference.format.
        return PdfPageReference.format(this.reference.getPdfPageReferences());
    }

    @Nonnull
    @Override
    public ReadonlyBag getExtensions() {
        return Bags.emptyBag();
    }
}
