/*
 * Holds one row of the UNII names file as a mutable bean; every field starts null, setters store
 * values as given, and id and preferredTerm are the two that can be read back.
 */
package net.sollatro.drawsome.terminologies.unii.models;


import javax.annotation.Nullable;

/**
 * A record of the UNII names file.
 */
public final class UniiName {
    @Nullable
    private String name;
    @Nullable
    private String type;
    @Nullable
    private String id;
    @Nullable
    private String preferredTerm;
    @Nullable
    private String status;

    public void setName(@Nullable String name) {
        this.name = name;
    }

    public void setType(@Nullable String type) {
        this.type = type;
    }

    @Nullable
    public String getId() {
        return id;
    }

    public void setId(@Nullable String id) {
        this.id = id;
    }

    @Nullable
    public String getPreferredTerm() {
        return preferredTerm;
    }

    public void setPreferredTerm(@Nullable String preferredTerm) {
        this.preferredTerm = preferredTerm;
    }

    public void setStatus(@Nullable String status) {
        this.status = status;
    }
}
