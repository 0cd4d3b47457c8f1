/*
 * Read-only view of one variable used by an analysis dataset, given both as raw text and as a
 * nullable resolved VariableModel, plus extension data.
 */
package net.sollatro.drawsome.cdisc.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ReadonlyBag;

public interface ArmVariableModel {

    @Nullable
    String getVariableText();

    @Nullable
    VariableModel getVariable();

    @Nonnull
    ReadonlyBag getExtensions();

}
