/*
 * Read-only documentation attached to an analysis result: a nullable description, its document
 * references and an extension bag.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ReadonlyBag;

public interface ArmDocumentationModel
{
    @Nullable String getDescription();
    @Nonnull Collection<DocumentReferenceModel> getDocumentReferences();
    @Nonnull ReadonlyBag getExtensions();
}
