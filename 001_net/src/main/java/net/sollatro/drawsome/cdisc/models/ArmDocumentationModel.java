/*
 * Read-only view of an analysis result's documentation: a free-text description, references to
 * supporting documents and extension data.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ReadonlyBag;

public interface ArmDocumentationModel {

    @Nullable
    String getDescription();

    @Nonnull
    Collection<DocumentReferenceModel> getDocumentReferences();

    @Nonnull
    ReadonlyBag getExtensions();

}
