/*
 * Wraps an ODM Document element together with a DocumentType supplied by whoever constructs it.
 * The element's id is exposed as the OID, and its href and title text are passed through as read
 * from the element.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.DocumentModel;
import net.sollatro.drawsome.cdisc.models.DocumentType;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.AbstractContentElement;
import net.sollatro.drawsome.odm.models.Document;

public final class OdmDocumentModel implements DocumentModel {
    @Nonnull
    private final Document document;
    @Nonnull
    private final DocumentType type;

    /**
     * Package-private, so instances are created within this package, and the type is stored as
     * given, not derived from the element.
     */
    OdmDocumentModel(@Nonnull final Document document, @Nonnull final DocumentType type) {
        this.document = document;
        this.type = type;
    }

    @Nonnull
    public Document getDocument() {
        return this.document;
    }

    @Nullable
    @Override
    public String getOid() {
        return this.document.getId();
    }

    @Nonnull
    @Override
    public DocumentType getType() {
        return this.type;
    }

    @Nullable
    @Override
    public String getHref() {
        return this.document.getHref();
    }

    @Nullable
    @Override
    public String getTitle() {
        // The title element is optional. When present, its text content is returned; otherwise the
        // result is null.
        return Optional.ofNullable(this.document.getTitle()).map(AbstractContentElement::getElementContent).orElse(null);
    }

    @Nonnull
    @Override
    public ReadonlyBag getExtensions() {
        // Always empty; this model adds no extension data.
        return Bags.emptyBag();
    }
}
