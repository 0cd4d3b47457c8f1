/*
 * Adapts an ODM computation method to the MethodModel interface so it can be handled like any
 * other method. The OID and description are read from the wrapped method, and the name is built
 * from the OID. The type is fixed to the computation literal, and expressions, document references
 * and extensions are always empty.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.DocumentReferenceModel;
import net.sollatro.drawsome.cdisc.models.ExpressionModel;
import net.sollatro.drawsome.cdisc.models.MethodModel;
import net.sollatro.drawsome.cdisc.models.enums.MethodType;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.ComputationMethod;

public final class ComputationMethodModel implements MethodModel {

  @Nonnull
  private final ComputationMethod method;

  ComputationMethodModel(@Nonnull ComputationMethod method) {
    this.method = method;
  }

  @Nonnull
  public ComputationMethod getMethod() {
    return method;
  }

  @Nullable
  @Override
  public String getOid() {
    return method.getOid();
  }

  @Nullable
  @Override
  public String getName() {
    // A null OID yields a null name rather than the text "Algorithm to derive null"; an OID of
    // "MT.AGE" yields "Algorithm to derive MT.AGE".
    return method.getOid() == null
        ? null
        : "Algorithm to derive " + method.getOid();
  }

  @Nonnull
  @Override
  public String getType() {
    return MethodType.COMPUTATION.getLiteral();
  }

  @Nullable
  @Override
  public String getDescription() {
    // The wrapped expression text appears only here as the description, because getExpressions
    // below returns an empty list.
    return method.getExpression();
  }

  @Nonnull
  @Override
  public Collection<ExpressionModel> getExpressions() {
    return Collections.emptyList();
  }

  @Nonnull
  @Override
  public Collection<DocumentReferenceModel> getDocumentReferences() {
    return Collections.emptyList();
  }

  @Nonnull
  @Override
  public ReadonlyBag getExtensions() {
    return Bags.emptyBag();
  }
}
