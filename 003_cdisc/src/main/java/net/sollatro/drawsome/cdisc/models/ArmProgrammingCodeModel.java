/*
 * Read-only programming code for an analysis result: nullable code text and context, document
 * references and an extension bag.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ReadonlyBag;

public interface ArmProgrammingCodeModel
{
    @Nullable String getCode();
    @Nullable String getContext();
    @Nonnull Collection<DocumentReferenceModel> getDocumentReferences();
    @Nonnull ReadonlyBag getExtensions();
}
