/*
 * Holds one row of the WHODD ATC text file as a mutable bean: an ATC code with its text, both
 * readable, plus a level stored as given; all fields start null.
 */
package net.sollatro.drawsome.terminologies.whodd.b3.models;


import javax.annotation.Nullable;

/**
 * A record of the WHODD ATC text file.
 */
public final class AtcText {
    @Nullable
    private String atcCode;
    @Nullable
    private String level;
    @Nullable
    private String text;

    @Nullable
    public String getAtcCode() {
        return atcCode;
    }

    public void setAtcCode(@Nullable String atcCode) {
        this.atcCode = atcCode;
    }

    public void setLevel(@Nullable String level) {
        this.level = level;
    }

    @Nullable
    public String getText() {
        return text;
    }

    public void setText(@Nullable String text) {
        this.text = text;
    }
}
