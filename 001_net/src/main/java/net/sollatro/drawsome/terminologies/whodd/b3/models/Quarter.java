package net.sollatro.drawsome.terminologies.whodd.b3.models;

import javax.annotation.Nullable;

/**
 * An enum representing quarters.
 */
public enum Quarter {

    /**
     * Codes 1 to 4 are the last digit of a WHODD year-quarter field. For example, "363" ends in 3
     * and gives Q3.
     */
    Q1(Quarter.Q1_CODE),
    Q2(Quarter.Q2_CODE),
    Q3(Quarter.Q3_CODE),
    Q4(Quarter.Q4_CODE);

    private static final int Q1_CODE = 1;
    private static final int Q2_CODE = 2;
    private static final int Q3_CODE = 3;
    private static final int Q4_CODE = 4;

    private final int code;

    Quarter(int code) {
        this.code = code;
    }

    /**
     * Returns the quarter code.
     *
     * @return Instance field
     */
    public int getCode() {
        return code;
    }

    /**
     * Parses a quarter code.
     *
     * @param code
     *     Code to parse
     *
     * @return Appropriate enum constant or {@code null} if {@code code} is malformed
     */
    @Nullable
    public static Quarter from(int code) {
        // Any code outside 1 to 4, including 0 and negative values, gives null rather than
        // throwing.
        switch (code) {
            case Q1_CODE:
                return Q1;
            case Q2_CODE:
                return Q2;
            case Q3_CODE:
                return Q3;
            case Q4_CODE:
                return Q4;
            default:
                return null;
        }
    }

}
