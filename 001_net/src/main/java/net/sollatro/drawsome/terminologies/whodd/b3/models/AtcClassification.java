package net.sollatro.drawsome.terminologies.whodd.b3.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A model representing a record from the WHODD ATC-Coding component.
 */
public final class AtcClassification {

    /** The drug code of the ATC-Classification entry */
    @Nullable
    private DrugCode drugCode;
    /** The check digit of the ATC-Classification entry */
    @Nullable
    private Integer checkDigit;
    /** The ATC-Code of the ATC-Classification entry */
    @Nullable
    private String atcCode;
    /** The year and quarter of the ATC-Classification entry */
    @Nullable
    private YearQuarter yearQuarter;
    /** The official ATC-Code of the ATC-Classification entry */
    private char officialAtcCode;

    /**
     * Returns the drug code of this ATC-Classification entry.
     *
     * @return Instance field or {@code null} if not initialized
     */
    @Nullable
    public DrugCode getDrugCode() {
        return drugCode;
    }

    /**
     * Sets the drug code of this ATC-Classification entry.
     *
     * @param drugCode
     *     Field value
     */
    public void setDrugCode(@Nullable DrugCode drugCode) {
        this.drugCode = drugCode;
    }

    /**
     * Returns the check digit of this ATC-Classification entry.
     *
     * @return Instance field or {@code null} if not initialized
     */
    @Nullable
    public Integer getCheckDigit() {
        return checkDigit;
    }

    /**
     * Sets the check digit of this ATC-Classification entry.
     *
     * @param checkDigit
     *     Field value
     */
    public void setCheckDigit(@Nullable Integer checkDigit) {
        this.checkDigit = checkDigit;
    }

    /**
     * Returns the ATC-Code of this ATC-Classification entry.
     *
     * @return Instance field or {@code null} if not initialized
     */
    @Nullable
    public String getAtcCode() {
        return atcCode;
    }

    /**
     * Sets the ATC-Code of this ATC-Classification entry.
     *
     * @param atcCode
     *     Field value
     */
    public void setAtcCode(@Nullable String atcCode) {
        // The ATC code is stored as given, with no format or length check.
        this.atcCode = atcCode;
    }

    /**
     * Returns the year and quarter of this ATC-Classification entry.
     *
     * @return Instance field or {@code null} if not initialized
     */
    @Nullable
    public YearQuarter getYearQuarter() {
        return yearQuarter;
    }

    /**
     * Sets the year and quarter of this ATC-Classification entry.
     *
     * @param yearQuarter
     *     Field value
     */
    public void setYearQuarter(@Nullable YearQuarter yearQuarter) {
        this.yearQuarter = yearQuarter;
    }

    /**
     * Returns the official ATC-Code of this ATC-Classification entry.
     *
     * @return Instance field
     */
    public char getOfficialAtcCode() {
        return officialAtcCode;
    }

    /**
     * Sets the official ATC-Code of this ATC-Classification entry.
     *
     * @param officialAtcCode
     *     Field value
     */
    public void setOfficialAtcCode(char officialAtcCode) {
        this.officialAtcCode = officialAtcCode;
    }

    /**
     * Returns a String representation of this ATC-Classification entry.
     *
     * @return Instance string representation
     */
    @Override
    @Nonnull
    public String toString() {
        // Only the drug code and ATC code are shown, and a null field prints as "null". The check
        // digit, year-quarter and flag are left out.
        return "ATC Classification: " + drugCode + " -> " + atcCode;
    }

}
