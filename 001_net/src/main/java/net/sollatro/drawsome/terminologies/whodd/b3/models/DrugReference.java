/*
 * Holds one row of the WHODD source file as a mutable bean: a reference code, its text and a
 * country code, each null until set and stored without checks.
 */
package net.sollatro.drawsome.terminologies.whodd.b3.models;


import javax.annotation.Nullable;

/**
 * A record of the WHODD source (drug reference) file.
 */
public final class DrugReference {
    @Nullable
    private String referenceCode;
    @Nullable
    private String reference;
    @Nullable
    private String countryCode;

    public void setReferenceCode(@Nullable String referenceCode) {
        this.referenceCode = referenceCode;
    }

    public void setReference(@Nullable String reference) {
        this.reference = reference;
    }

    public void setCountryCode(@Nullable String countryCode) {
        this.countryCode = countryCode;
    }
}
