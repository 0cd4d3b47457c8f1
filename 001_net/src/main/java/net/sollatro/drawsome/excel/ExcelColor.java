/*
 * Immutable RGBA color with one byte per component; every constructor that takes no alpha makes
 * the color opaque.
 */
package net.sollatro.drawsome.excel;

import javax.annotation.Nonnull;

/**
 * A color given by its red, green, blue and alpha components. The default color is opaque black.
 */
public final class ExcelColor {
    private static final byte OPAQUE = (byte) 0xFF;

    /**
     * Java bytes are signed, so a component of 255 is held and returned as -1. Callers that want 0
     * to 255 must mask the value with 0xFF.
     */
    private final byte red;
    private final byte green;
    private final byte blue;
    private final byte alpha;

    public ExcelColor() {
        this((byte) 0, (byte) 0, (byte) 0);
    }

    public ExcelColor(byte red, byte green, byte blue) {
        this(red, green, blue, OPAQUE);
    }

    public ExcelColor(byte red, byte green, byte blue, byte alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public ExcelColor(int red, int green, int blue) {
        // The casts keep only the low eight bits, so 256 becomes 0 and 300 becomes 44.
        this((byte) red, (byte) green, (byte) blue);
    }

    /**
     * @param rgb A 0xRRGGBB value; the color is opaque.
     */
    @Nonnull
    public static ExcelColor fromRgba(int rgb) {
        // Shifts and masks pick out each byte, so 0x336699 gives red 0x33, green 0x66 and blue
        // 0x99. Bits above the low 24 are ignored.
        return new ExcelColor((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
    }

    public byte getRed() {
        return red;
    }

    public byte getGreen() {
        return green;
    }

    public byte getBlue() {
        return blue;
    }

    public byte getAlpha() {
        return alpha;
    }
}
