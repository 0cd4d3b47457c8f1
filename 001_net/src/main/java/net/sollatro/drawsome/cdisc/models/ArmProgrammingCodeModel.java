/*
 * Read-only view of the programming code behind an analysis result: the code text, its context
 * string, document references and extension data.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ReadonlyBag;

public interface ArmProgrammingCodeModel {

    @Nullable
    String getCode();

    @Nullable
    String getContext();

    @Nonnull
    Collection<DocumentReferenceModel> getDocumentReferences();

    @Nonnull
    ReadonlyBag getExtensions();

}
