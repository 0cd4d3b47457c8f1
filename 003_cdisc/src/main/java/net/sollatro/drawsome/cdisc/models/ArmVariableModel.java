/*
 * A read-only variable reference inside an analysis dataset: the raw text, the nullable resolved
 * variable and extensions.
 */
package net.sollatro.drawsome.cdisc.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ReadonlyBag;

public interface ArmVariableModel
{
    @Nullable String getVariableText();
    @Nullable VariableModel getVariable();
    @Nonnull ReadonlyBag getExtensions();
}
