package net.sollatro.drawsome.terminologies.whodd.b3.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A model representing a record from the WHODD Ingredients Component.
 */
public final class Ingredients {

    /** The drug code of this record */
    @Nullable
    private DrugCode drugCode;
    /** The check digit of this record */
    @Nullable
    private Integer checkDigit;
    /** The CAS number of this record */
    @Nullable
    private String casNumber;

    /**
     * Returns the drug code of this record.
     *
     * @return Instance field or {@code null} if not initialized
     */
    @Nullable
    public DrugCode getDrugCode() {
        // Both fields start as null and are set independently. Nothing checks that the CAS number
        // belongs to the drug code.
        return drugCode;
    }

    /**
     * Sets the drug code of this record.
     *
     * @param drugCode
     *     Field value
     */
    public void setDrugCode(@Nullable DrugCode drugCode) {
        this.drugCode = drugCode;
    }

    /**
     * Returns the check digit of this record.
     *
     * @return Instance field or {@code null} if not initialized
     */
    @Nullable
    public Integer getCheckDigit() {
        return checkDigit;
    }

    /**
     * Sets the check digit of this record.
     *
     * @param checkDigit
     *     Field value
     */
    public void setCheckDigit(@Nullable Integer checkDigit) {
        this.checkDigit = checkDigit;
    }

    /**
     * Returns the CAS number of this record.
     *
     * @return Instance field or {@code null} if not initialized
     */
    @Nullable
    public String getCasNumber() {
        return casNumber;
    }

    /**
     * Sets the CAS number of this record.
     *
     * @param casNumber
     *     Field value
     */
    public void setCasNumber(@Nullable String casNumber) {
        // The CAS number is stored as given, with no format check.
        this.casNumber = casNumber;
    }

    /**
     * Returns a String representation of this record.
     *
     * @return Instance string representation
     */
    @Override
    @Nonnull
    public String toString() {
        // The drug code prints in its 11-character form, and a null field prints as "null".
        return "Ingredients: " + drugCode + " -> " + casNumber;
    }

}
