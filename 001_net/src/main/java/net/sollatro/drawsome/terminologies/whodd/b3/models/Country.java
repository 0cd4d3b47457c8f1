/*
 * Holds one row of the WHODD country file, a code and a name, both null until their setters run.
 */
package net.sollatro.drawsome.terminologies.whodd.b3.models;


import javax.annotation.Nullable;

/**
 * A record of the WHODD country file.
 */
public final class Country {
    @Nullable
    private String code;
    @Nullable
    private String name;

    public void setCode(@Nullable String code) {
        this.code = code;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }
}
