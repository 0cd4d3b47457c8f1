package net.sollatro.drawsome.cdisc.models;

import javax.annotation.Nullable;

/**
 * The variable as written, plus its resolved model, which may be null.
 */
public interface ArmVariableModel
{
    @Nullable String getVariableText();
    @Nullable VariableModel getVariable();
}
