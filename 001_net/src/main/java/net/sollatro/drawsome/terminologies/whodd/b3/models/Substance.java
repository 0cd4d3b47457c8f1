package net.sollatro.drawsome.terminologies.whodd.b3.models;

import java.time.Year;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A model representing a record from the WHODD Substances Component.
 */
public final class Substance {

    /** The CAS number of the substance */
    @Nullable
    private String casNumber;
    /** The language code of the substance */
    @Nullable
    private String languageCode;
    /** The name of the substance */
    @Nullable
    private String name;
    /** The reference year of the substance */
    @Nullable
    private Year referenceYear;
    /** The reference code of the substance */
    @Nullable
    private String referenceCode;

    /**
     * Returns the CAS number of the substance.
     *
     * @return Instance field or {@code null} if not initialized
     */
    @Nullable
    public String getCasNumber() {
        // Every field starts as null and is set one at a time. None of the values are checked.
        return casNumber;
    }

    /**
     * Sets the CAS number of the substance.
     *
     * @param casNumber
     *     Field value
     */
    public void setCasNumber(@Nullable String casNumber) {
        this.casNumber = casNumber;
    }

    /**
     * Returns the language code of the substance.
     *
     * @return Instance field or {@code null} if not initialized
     */
    @Nullable
    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Sets the language code of the substance.
     *
     * @param languageCode
     *     Field value
     */
    public void setLanguageCode(@Nullable String languageCode) {
        // The language code is stored as given, with no check against any list of languages.
        this.languageCode = languageCode;
    }

    /**
     * Returns the name of the substance.
     *
     * @return Instance field or {@code null} if not initialized
     */
    @Nullable
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the substance.
     *
     * @param name
     *     Field value
     */
    public void setName(@Nullable String name) {
        this.name = name;
    }

    /**
     * Returns the reference year of the substance.
     *
     * @return Instance field or {@code null} if not initialized
     */
    @Nullable
    public Year getReferenceYear() {
        // Years built by WhoddParseLegacySupport.parseYear always lie between 1965 and 2064.
        return referenceYear;
    }

    /**
     * Sets the reference year of the substance.
     *
     * @param referenceYear
     *     Field value
     */
    public void setReferenceYear(@Nullable Year referenceYear) {
        this.referenceYear = referenceYear;
    }

    /**
     * Returns the reference code of the substance.
     *
     * @return Instance field or {@code null} if not initialized
     */
    @Nullable
    public String getReferenceCode() {
        return referenceCode;
    }

    /**
     * Sets the reference code of the substance.
     *
     * @param referenceCode
     *     Field value
     */
    public void setReferenceCode(@Nullable String referenceCode) {
        this.referenceCode = referenceCode;
    }

    /**
     * Returns a String representation of this object.
     *
     * @return Instance string representation
     */
    @Override
    @Nonnull
    public String toString() {
        // Only the CAS number and name are shown, and a null field prints as "null".
        return "Substance: " + casNumber + " -> " + name;
    }

}
