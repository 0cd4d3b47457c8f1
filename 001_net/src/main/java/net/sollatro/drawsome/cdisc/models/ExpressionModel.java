/*
 * Read-only view of one formal expression: a context string, the code text and extension data.
 */
package net.sollatro.drawsome.cdisc.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ReadonlyBag;

public interface ExpressionModel {

    @Nullable
    String getContext();

    @Nullable
    String getCode();

    @Nonnull
    ReadonlyBag getExtensions();

}
