/*
 * Holds one row of the WHODD manufacturer file as a mutable bean: company code, name and country
 * code, each null until set and stored as given.
 */
package net.sollatro.drawsome.terminologies.whodd.b3.models;


import javax.annotation.Nullable;

/**
 * A record of the WHODD manufacturer file.
 */
public final class Manufacturer {
    @Nullable
    private String companyCode;
    @Nullable
    private String name;
    @Nullable
    private String countryCode;

    public void setCompanyCode(@Nullable String companyCode) {
        this.companyCode = companyCode;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    public void setCountryCode(@Nullable String countryCode) {
        this.countryCode = countryCode;
    }
}
