/*
 * Holds one NDF-RT term as a mutable bean: each field starts null and is set through its setter
 * without checks, so a reader gets null for any field the filling code never set.
 */
package net.sollatro.drawsome.terminologies.ndfrt.models;


import javax.annotation.Nullable;

/**
 * A term of the NDF-RT file: code, name and category (without brackets).
 */
public final class NdfrtTerm {
    @Nullable
    private String code;
    @Nullable
    private String name;
    @Nullable
    private String category;

    @Nullable
    public String getCode() {
        return code;
    }

    public void setCode(@Nullable String code) {
        this.code = code;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public String getCategory() {
        return category;
    }

    public void setCategory(@Nullable String category) {
        this.category = category;
    }
}
