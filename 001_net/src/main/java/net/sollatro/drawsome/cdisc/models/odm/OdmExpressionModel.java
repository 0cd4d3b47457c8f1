/*
 * Adapts a parsed ODM FormalExpression to the ExpressionModel interface. Context and code are read
 * straight from the wrapped element on every call, and no extensions are ever reported.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.ExpressionModel;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.FormalExpression;

public final class OdmExpressionModel implements ExpressionModel {
    @Nonnull
    private final FormalExpression expression;

    /**
     * Package-private, so instances are made only inside this package, for example by
     * OdmMethodModel through a constructor reference.
     */
    OdmExpressionModel(@Nonnull final FormalExpression expression) {
        this.expression = expression;
    }

    @Nonnull
    public FormalExpression getExpression() {
        return expression;
    }

    @Override
    @Nullable
    public String getContext() { return expression.getContext(); }

    /**
     * The code text is the expression element's own content, returned unchanged and possibly null.
     */
    @Override
    @Nullable
    public String getCode() { return expression.getExpression(); }

    @Override
    @Nonnull
    public ReadonlyBag getExtensions() { return Bags.emptyBag(); }
}
