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

    @Nullable
    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(@Nullable String companyCode) {
        this.companyCode = companyCode;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(@Nullable String countryCode) {
        this.countryCode = countryCode;
    }
}
