package net.sollatro.drawsome.terminologies.whodd.b3.models;

import java.time.Year;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A model representing a record from the WHODD Drug Dictionary Component.
 */
public final class DrugDictionaryEntry {

    /** The drug code of this drug dictionary entry */
    @Nullable
    private DrugCode drugCode;
    /** The check digit of this drug dictionary entry */
    @Nullable
    private Integer checkDigit;
    /** The designation of this drug dictionary entry */
    private char designation;
    /** The reference year of this drug dictionary entry */
    @Nullable
    private Year referenceYear;
    /** The reference code of this drug dictionary entry */
    @Nullable
    private String referenceCode;
    /** The company code of this drug dictionary entry */
    @Nullable
    private String companyCode;
    /** The number of ingredients of this drug dictionary entry */
    @Nullable
    private Integer numberOfIngredients;
    /** The salt code of this drug dictionary entry */
    @Nullable
    private Integer saltCode;
    /** The year and quarter of this drug dictionary entry */
    @Nullable
    private YearQuarter yearQuarter;
    /** The drug name of this drug dictionary entry */
    @Nullable
    private String drugName;

    /**
     * Returns the drug code of this drug dictionary entry.
     *
     * @return Instance field or {@code null} if not initialized
     */
    @Nullable
    public DrugCode getDrugCode() {
        // Every reference field starts as null, and the entry is filled one field at a time.
        // Nothing checks that the fields agree, for instance that a salt code matches the drug
        // code.
        return drugCode;
    }

    /**
     * Sets the drug code of this drug dictionary entry.
     *
     * @param code
     *     Field value
     */
    public void setDrugCode(@Nullable DrugCode code) {
        this.drugCode = code;
    }

    /**
     * Returns the check digit of this drug dictionary entry.
     *
     * @return Instance field or {@code null} if not initialized
     */
    @Nullable
    public Integer getCheckDigit() {
        return checkDigit;
    }

    /**
     * Sets the check digit of this drug dictionary entry.
     *
     * @param checkDigit
     *     Field value
     */
    public void setCheckDigit(@Nullable Integer checkDigit) {
        this.checkDigit = checkDigit;
    }

    /**
     * Returns the designation of this drug dictionary entry.
     *
     * @return Instance field
     */
    public char getDesignation() {
        return designation;
    }

    /**
     * Sets the designation of this drug dictionary entry.
     *
     * @param designation
     *     Field value
     */
    public void setDesignation(char designation) {
        // Any char is accepted, and nothing checks it against the Designation codes.
        this.designation = designation;
    }

    /**
     * Returns the reference year of this drug dictionary entry.
     *
     * @return Instance field or {@code null} if not initialized
     */
    @Nullable
    public Year getReferenceYear() {
        // Years built by WhoddParseLegacySupport.parseYear always lie between 1965 and 2064.
        return referenceYear;
    }

    /**
     * Sets the reference year of this drug dictionary entry.
     *
     * @param referenceYear
     *     Field value
     */
    public void setReferenceYear(@Nullable Year referenceYear) {
        this.referenceYear = referenceYear;
    }

    /**
     * Returns the reference code of this drug dictionary entry.
     *
     * @return Instance field or {@code null} if not initialized
     */
    @Nullable
    public String getReferenceCode() {
        return referenceCode;
    }

    /**
     * Sets the reference code of this drug dictionary entry.
     *
     * @param referenceCode
     *     Field value
     */
    public void setReferenceCode(@Nullable String referenceCode) {
        this.referenceCode = referenceCode;
    }

    /**
     * Returns the company code of this drug dictionary entry.
     *
     * @return Instance field or {@code null} if not initialized
     */
    @Nullable
    public String getCompanyCode() {
        return companyCode;
    }

    /**
     * Sets the company code of this drug dictionary entry.
     *
     * @param companyCode
     *     Field value
     */
    public void setCompanyCode(@Nullable String companyCode) {
        this.companyCode = companyCode;
    }

    /**
     * Returns the number of ingredients of this drug dictionary entry.
     *
     * @return Instance field or {@code null} if not initialized
     */
    @Nullable
    public Integer getNumberOfIngredients() {
        // This is an Integer so that a missing value stays null and is kept apart from zero.
        // parseInteger returns null for a blank or malformed field.
        return numberOfIngredients;
    }

    /**
     * Sets the number of ingredients of this drug dictionary entry.
     *
     * @param numberOfIngredients
     *     Field value
     */
    public void setNumberOfIngredients(@Nullable Integer numberOfIngredients) {
        this.numberOfIngredients = numberOfIngredients;
    }

    /**
     * Returns the salt code of this drug dictionary entry.
     *
     * @return Instance field or {@code null} if not initialized
     */
    @Nullable
    public Integer getSaltCode() {
        // A null salt code means the value was missing or malformed, not zero.
        return saltCode;
    }

    /**
     * Sets the salt code of this drug dictionary entry.
     *
     * @param saltCode
     *     Field value
     */
    public void setSaltCode(@Nullable Integer saltCode) {
        this.saltCode = saltCode;
    }

    /**
     * Returns the year and quarter of this drug dictionary entry.
     *
     * @return Instance field or {@code null} if not initialized
     */
    @Nullable
    public YearQuarter getYearQuarter() {
        return yearQuarter;
    }

    /**
     * Sets the year and quarter of this drug dictionary entry.
     *
     * @param yearQuarter
     *     Field value
     */
    public void setYearQuarter(@Nullable YearQuarter yearQuarter) {
        this.yearQuarter = yearQuarter;
    }

    /**
     * Returns the drug name of this drug dictionary entry.
     *
     * @return Instance field or {@code null} if not initialized
     */
    @Nullable
    public String getDrugName() {
        return drugName;
    }

    /**
     * Sets the drug name of this drug dictionary entry.
     *
     * @param drugName
     *     Field value
     */
    public void setDrugName(@Nullable String drugName) {
        this.drugName = drugName;
    }

    /**
     * Returns whether the drug code represents the preferred base name.
     *
     * @return {@code true} if the drug code is not {@code null} and represents the preferred base name; {@code false}
     *          otherwise
     */
    public boolean isPreferredBaseName() {
        // A null drug code counts as not preferred rather than throwing.
        return drugCode != null && drugCode.isPreferredBaseName();
    }

    /**
     * Returns whether the drug code represents the preferred salt name.
     *
     * @return {@code true} if the drug code is not {@code null} and represents the preferred salt name; {@code false}
     *          otherwise
     */
    public boolean isPreferredSaltName() {
        // This is true for any drug code ending in "001", even when its first sequence is not
        // "01".
        return drugCode != null && drugCode.isPreferredSaltName();
    }

    /**
     * Returns a String representation of this drug dictionary entry.
     *
     * @return Instance string representation
     */
    @Override
    @Nonnull
    public String toString() {
        // Only the drug code and drug name are shown, and a null field prints as "null". The drug
        // code prints as its 11-character form.
        return "Drug Dictionary Entry: " + drugCode + " -> " + drugName;
    }

}
