/*
 * Read-only reference to a form section within a form: the section as text and as a model, an
 * order number and a mandatory flag, each in nullable, fallback and raw-string forms, an optional
 * collection exception condition, and extension data.
 */
package net.sollatro.drawsome.cdisc.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ReadonlyBag;

public interface FormSectionReferenceModel {

    @Nullable
    String getFormSectionText();

    @Nullable
    FormSectionModel getFormSection();

    @Nullable
    Integer getOrderNumber();

    /**
     * Primitive counterpart of getOrderNumber; defaultValue is used when no integer order is
     * available, so callers sorting by order should pick a fallback that places missing values
     * where they want them.
     */
    int getOrderNumberOrElse(int defaultValue);

    @Nullable
    String getOrderNumberString();

    @Nullable
    Boolean isMandatory();

    boolean isMandatoryOrElse(boolean defaultValue);

    @Nullable
    String getIsMandatoryString();

    @Nullable
    String getCollectionExceptionConditionText();

    @Nullable
    ConditionModel getCollectionExceptionCondition();

    @Nonnull
    ReadonlyBag getExtensions();

}
