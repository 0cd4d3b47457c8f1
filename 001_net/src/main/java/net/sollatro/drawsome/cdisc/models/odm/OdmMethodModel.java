/*
 * Wraps an ODM Method as a MethodModel. Scalar getters and the flattened description read through
 * to the Method. Expressions and document references are rewrapped freshly on every call rather
 * than cached, so each call returns new wrapper objects. The factory is used only to build the
 * document-reference wrappers.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.DocumentReferenceModel;
import net.sollatro.drawsome.cdisc.models.ExpressionModel;
import net.sollatro.drawsome.cdisc.models.MethodModel;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.LocalizedTextElement;
import net.sollatro.drawsome.odm.models.Method;

public final class OdmMethodModel implements MethodModel {
    @Nonnull
    private final OdmModelFactory factory;

    @Nonnull
    private final Method method;

    OdmMethodModel(@Nonnull final OdmModelFactory factory, @Nonnull final Method method) {
        this.factory = factory;
        this.method = method;
    }

    @Nonnull
    public Method getMethod() {
        return method;
    }

    @Override
    @Nullable
    public String getOid() {
        return method.getOid();
    }

    @Override
    @Nullable
    public String getName() {
        return method.getName();
    }

    @Override
    @Nullable
    public String getType() {
        return method.getType();
    }

    @Override
    @Nullable
    public String getDescription() {
        // The localized description is flattened into one string by LocalizedTextElement.
        return LocalizedTextElement.toString(method.getDescription());
    }

    @Override
    @Nonnull
    public Collection<ExpressionModel> getExpressions() {
        // Expressions are wrapped through the package-private constructor and need no factory,
        // since they resolve nothing.
        return MappingUtils.map(method.getFormalExpressions(), OdmExpressionModel::new);
    }

    @Override
    @Nonnull
    public Collection<DocumentReferenceModel> getDocumentReferences() {
        // Each document reference gets the shared factory, and a new list is built on every call.
        return MappingUtils.map(method.getDocumentReferences(),
                r -> new OdmDocumentReferenceModel(factory, r));
    }

    @Override
    @Nonnull
    public ReadonlyBag getExtensions() {
        return Bags.emptyBag();
    }
}
