package net.sollatro.drawsome.terminologies.medrt.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A model class representing a MED-RT term which has an informational
 * properties of a single term from the MED-RT terminology.
 * 
 */
public final class MedrtTerm {

    /** The concept name of this MED-RT term. */
    @Nullable
    private String conceptName;

    /** The concept type of this MED-RT term. */
    @Nullable
    private String conceptType;

    /** The concept code of this MED-RT term. */
    @Nullable
    private String conceptCode;

    /** The namespace of this MED-RT term. */
    @Nullable
    private String namespace;

    /**
     * Gets the concept name of this MED-RT term. The concept name is extracted
     * from the field 1 of the MED-RT file text line.
     * 
     * @return The concept name of this MED-RT term.
     */
    @Nullable
    public String getConceptName() {
        // The reader fills both the name and the type from the same first field, so they are
        // always set together.
        return conceptName;
    }

    /**
     * Sets the concept name of this MED-RT term. The concept name is extracted
     * from the field 1 of the MED-RT file text line.
     * 
     * @param conceptName The concept name of this MED-RT term, extracted from
     *            the field 1 of the MED-RT file text line.
     */
    public void setConceptName(@Nullable String conceptName) {
        // No validation is done. Null and empty values are stored as given.
        this.conceptName = conceptName;
    }

    /**
     * Gets the concept type of this MED-RT term. The concept type is extracted
     * from the field 1 of the MED-RT file text line.
     * 
     * @return The concept type of this MED-RT term.
     */
    @Nullable
    public String getConceptType() {
        // This holds the raw bracket text, not a ConceptType constant. ConceptType.parse converts
        // it, returning NONE for null and null for unknown text.
        return conceptType;
    }

    /**
     * Sets the concept type of this MED-RT term. The concept type is extracted
     * from the field 1 of the MED-RT file text line.
     * 
     * @param conceptType The concept type of this MED-RT term, extracted from
     *            the field 1 of the MED-RT file text line.
     */
    public void setConceptType(@Nullable String conceptType) {
        this.conceptType = conceptType;
    }

    /**
     * Gets the concept code of this MED-RT term. The concept code is extracted
     * from the field 2 of the MED-RT file text line.
     * 
     * @return The concept code of this MED-RT term.
     */
    @Nullable
    public String getConceptCode() {
        return conceptCode;
    }

    /**
     * Sets the concept code of this MED-RT term. The concept code is extracted
     * from the field 2 of the MED-RT file text line.
     * 
     * @param conceptCode The concept code of this MED-RT term, extracted from
     *            the field 2 of the MED-RT file text line.
     */
    public void setConceptCode(@Nullable String conceptCode) {
        this.conceptCode = conceptCode;
    }

    /**
     * Gets the namespace of this MED-RT term. The namespace is extracted from
     * the field 3 of the MED-RT file text line.
     * 
     * @return The namespace of this MED-RT term.
     */
    @Nullable
    public String getNamespace() {
        return namespace;
    }

    /**
     * Sets the namespace of this MED-RT term. The namespace is extracted from
     * the field 3 of the MED-RT file text line.
     * 
     * @param namespace The namespace of this MED-RT term, extracted from the
     *            field 3 of the MED-RT file text line.
     */
    public void setNamespace(@Nullable String namespace) {
        this.namespace = namespace;
    }

    @Override
    @Nonnull
    public String toString() {
        // String concatenation prints unset fields as "null". For example, code "C1", name "X" and
        // no type give "C1 -> X [null]", which is what a term read without a bracketed type looks
        // like.
        return this.conceptCode + " -> " + this.conceptName + " ["
                + this.conceptType + "]";
    }
}
