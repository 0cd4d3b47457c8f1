/*
 * A read-only condition: a nullable OID, name and description, its formal expressions and
 * extensions.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ReadonlyBag;

public interface ConditionModel
{
    @Nullable String getOid();
    @Nullable String getName();
    @Nullable String getDescription();
    @Nonnull Collection<ExpressionModel> getFormalExpressions();
    @Nonnull ReadonlyBag getExtensions();
}
