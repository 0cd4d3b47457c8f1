/*
 * A read-only formal expression: nullable context and code text, plus extensions.
 */
package net.sollatro.drawsome.cdisc.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ReadonlyBag;

public interface ExpressionModel
{
    @Nullable String getContext();
    @Nullable String getCode();
    @Nonnull ReadonlyBag getExtensions();
}
