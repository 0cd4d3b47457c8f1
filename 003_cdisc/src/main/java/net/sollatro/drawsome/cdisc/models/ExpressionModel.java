package net.sollatro.drawsome.cdisc.models;

import javax.annotation.Nullable;

/**
 * An expression's code and the context it applies in.
 */
public interface ExpressionModel
{
    @Nullable String getContext();
    @Nullable String getCode();
}
