/*
 * Models `ReferenceData` as a DatasetXmlData variant; only its element name, label and copy type
 * differ.
 */
package net.sollatro.drawsome.odm.models;

import javax.annotation.Nonnull;

/**
 * Element Container for `ReferenceData`.
 */
public final class ReferenceData extends DatasetXmlData {
    /**
     * Name of reference data element.
     */
    public static final String ELEMENT = "ReferenceData";

    @Override
    @Nonnull
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    @Nonnull
    public String toString() {
        return "ReferenceData (" + getStudyOid() + ")";
    }

    @Override
    @Nonnull
    public ReferenceData deepCopy() {
        final ReferenceData copy = new ReferenceData();

        // State reaches the copy only through deepCopyCommon, since this class declares no fields
        // of its own.
        deepCopyCommon(copy);

        return copy;
    }
}
