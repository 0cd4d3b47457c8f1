package net.sollatro.drawsome.odm.models;

import javax.annotation.Nonnull;

/**
 * A container of clinical data entered for one or more subjects in a clinical trial.
 */
public final class ClinicalData extends DatasetXmlData {

    public static final String ELEMENT = "ClinicalData";

    //
    //
    //
    // Basics
    //
    //
    //

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    //
    //
    //
    // Misc
    //
    //
    //

    @Nonnull
    @Override
    public String toString() {
        // Labelled by study OID rather than by element content.
        return "ClinicalData (" + getStudyOid() + ')';
    }

    //
    //
    //
    // Factory methods
    //
    //
    //

    @Nonnull
    @Override
    public ClinicalData deepCopy() {

        // This class adds no fields, so deepCopyCommon covers everything it declares.
        ClinicalData copy = new ClinicalData();

        // Set common properties
        deepCopyCommon(copy);

        return copy;

    }

}
