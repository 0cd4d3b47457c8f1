/*
 * Converts between the two file type constants and the literals "Snapshot" and "Transactional".
 * getLiteral gives the literal and parse reverses it with exact case. parseIgnoreCase accepts any
 * capitalization, and both parsers return null for null or unknown input.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum FileType implements LiteralEnum {
    SNAPSHOT("Snapshot"), TRANSACTIONAL("Transactional");

    /**
     * Kept equal to the constructor arguments because the switch in parse can only use
     * compile-time constant labels.
     */
    private static final String SNAPSHOT_LITERAL = "Snapshot";
    private static final String TRANSACTIONAL_LITERAL = "Transactional";

    @Nonnull
    private final String literal;

    FileType(@Nonnull String literal) {
        this.literal = literal;
    }

    @Nonnull
    @Override
    public String getLiteral() {
        return literal;
    }

    @Nullable
    public static FileType parse(@Nullable String value) {
        if (value == null) {
            return null;
        }
        switch (value) {
            case SNAPSHOT_LITERAL:
                return SNAPSHOT;
            case TRANSACTIONAL_LITERAL:
                return TRANSACTIONAL;
            default:
                return null;
        }
    }

    @Nullable
    public static FileType parseIgnoreCase(@Nullable String value) {
        if (value == null) {
            return null;
        }
        switch (value.toUpperCase()) {
            case "SNAPSHOT":
                return SNAPSHOT;
            case "TRANSACTIONAL":
                return TRANSACTIONAL;
            default:
                return null;
        }
    }
}
