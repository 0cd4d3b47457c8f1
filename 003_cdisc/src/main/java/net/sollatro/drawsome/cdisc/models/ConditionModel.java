package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A named condition holding its formal expressions, which are never null as a collection.
 */
public interface ConditionModel
{
    @Nullable String getOid();
    @Nullable String getName();
    @Nullable String getDescription();
    @Nonnull Collection<ExpressionModel> getFormalExpressions();
}
