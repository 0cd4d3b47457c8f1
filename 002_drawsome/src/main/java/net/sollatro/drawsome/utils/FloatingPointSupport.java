package net.sollatro.drawsome.utils;

/**
 * Provides utility methods related to floating point number arithmetic.
 */
@SuppressWarnings("WeakerAccess")
public final class FloatingPointSupport {

    /**
     * The default epsilon value.
     */
    public static final double DEFAULT_EPSILON = 1e-4;

    /**
     * Private so this class is never instantiated.
     */
    private FloatingPointSupport() {
    }

    /**
     * Compares 2 floating point numbers, using {@link #DEFAULT_EPSILON} as the epsilon value.
     *
     * @param left  the left operand
     * @param right the right operand
     * @return 0 if the operands are equal; -1 if the left operand is less than the right one; 1 if the left operand
     * is greater than the right one
     */
    public static int compare(double left, double right) {
        return compare(left, right, DEFAULT_EPSILON);
    }

    /**
     * Compares 2 floating point numbers.
     *
     * @param left    the left operand
     * @param right   the right operand
     * @param epsilon the epsilon value
     * @return 0 if the operands are equal; -1 if the left operand is less than the right one; 1 if the left operand
     * is greater than the right one
     */
    public static int compare(double left, double right, double epsilon) {
        if (equals(left, right, epsilon))
            return 0;
        // Reached only when the operands differ by more than epsilon; a single NaN operand ends
        // here and gives 1, because left < right is false.
        return left < right ? -1 : 1;
    }

    /**
     * Tests the equality of 2 floating point numbers, using {@link #DEFAULT_EPSILON} as the epsilon value.
     *
     * @param left  the left operand
     * @param right the right operand
     * @return <code>true</code> if the floating point numbers are equal; <code>false</code> otherwise
     */
    public static boolean equals(double left, double right) {
        return equals(left, right, DEFAULT_EPSILON);
    }

    /**
     * Tests the equality of 2 floating point numbers.
     *
     * @param left    the left operand
     * @param right   the right operand
     * @param epsilon the epsilon value
     * @return <code>true</code> if the floating point numbers are equal; <code>false</code> otherwise
     */
    public static boolean equals(double left, double right, double epsilon) {
        // Exact matches are caught first because subtraction cannot catch them: infinity minus
        // infinity is NaN, and Double.compare treats two NaNs as equal.
        if (Double.compare(left, right) == 0)
            return true;
        // The tolerance is absolute, not relative: with the default 1e-4, 1.00005 equals 1.0 but
        // 1.0002 does not, at any magnitude.
        return Math.abs(left - right) <= epsilon;
    }
}
