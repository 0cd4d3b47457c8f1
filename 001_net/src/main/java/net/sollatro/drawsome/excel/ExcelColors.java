/*
 * Holds named, shared ExcelColor constants, each built once by ExcelColor.fromRgba during class
 * initialization from a hexadecimal integer argument. Callers refer to these fields instead of
 * building colors themselves, so every use of, for example, RED gets the same instance. AUTOMATIC
 * is not a separate color but the BLACK instance under a second name, so AUTOMATIC == BLACK is
 * true. If fromRgba threw for any argument, class initialization would fail, and every later
 * access to this class would fail as well.
 */
package net.sollatro.drawsome.excel;

import javax.annotation.Nonnull;

/**
 * Declared final and given only a private constructor, so the class can be neither subclassed nor
 * instantiated; its members are reached statically.
 */
public final class ExcelColors {
    private ExcelColors() {
        // Prevents instantiation.
    }

    /**
     * BLACK must stay declared above AUTOMATIC: AUTOMATIC reads it by simple name in a static
     * initializer, and Java rejects that forward reference at compile time if the order is
     * swapped.
     */
    @Nonnull
    public static final ExcelColor BLACK = ExcelColor.fromRgba(0x000000);

    @Nonnull
    public static final ExcelColor BROWN = ExcelColor.fromRgba(0x993300);

    @Nonnull
    public static final ExcelColor OLIVE_GREEN = ExcelColor.fromRgba(0x333300);

    @Nonnull
    public static final ExcelColor DARK_GREEN = ExcelColor.fromRgba(0x003300);

    @Nonnull
    public static final ExcelColor DARK_TEAL = ExcelColor.fromRgba(0x003366);

    @Nonnull
    public static final ExcelColor DARK_BLUE = ExcelColor.fromRgba(0x000080);

    @Nonnull
    public static final ExcelColor INDIGO = ExcelColor.fromRgba(0x333399);

    @Nonnull
    public static final ExcelColor GREY_80_PERCENT = ExcelColor.fromRgba(0x333333);

    @Nonnull
    public static final ExcelColor ORANGE = ExcelColor.fromRgba(0xFF6600);

    @Nonnull
    public static final ExcelColor DARK_YELLOW = ExcelColor.fromRgba(0x808000);

    @Nonnull
    public static final ExcelColor GREEN = ExcelColor.fromRgba(0x008000);

    @Nonnull
    public static final ExcelColor TEAL = ExcelColor.fromRgba(0x008080);

    @Nonnull
    public static final ExcelColor BLUE = ExcelColor.fromRgba(0x0000FF);

    @Nonnull
    public static final ExcelColor BLUE_GREY = ExcelColor.fromRgba(0x666699);

    @Nonnull
    public static final ExcelColor GREY_50_PERCENT = ExcelColor.fromRgba(0x808080);

    @Nonnull
    public static final ExcelColor RED = ExcelColor.fromRgba(0xFF0000);

    @Nonnull
    public static final ExcelColor LIGHT_ORANGE = ExcelColor.fromRgba(0xFF9900);

    @Nonnull
    public static final ExcelColor LIME = ExcelColor.fromRgba(0x99CC00);

    @Nonnull
    public static final ExcelColor SEA_GREEN = ExcelColor.fromRgba(0x339966);

    @Nonnull
    public static final ExcelColor AQUA = ExcelColor.fromRgba(0x33CCCC);

    @Nonnull
    public static final ExcelColor LIGHT_BLUE = ExcelColor.fromRgba(0x3366FF);

    @Nonnull
    public static final ExcelColor VIOLET = ExcelColor.fromRgba(0x800080);

    @Nonnull
    public static final ExcelColor GREY_40_PERCENT = ExcelColor.fromRgba(0x969696);

    @Nonnull
    public static final ExcelColor PINK = ExcelColor.fromRgba(0xFF00FF);

    @Nonnull
    public static final ExcelColor GOLD = ExcelColor.fromRgba(0xFFCC00);

    @Nonnull
    public static final ExcelColor YELLOW = ExcelColor.fromRgba(0xFFFF00);

    @Nonnull
    public static final ExcelColor BRIGHT_GREEN = ExcelColor.fromRgba(0x00FF00);

    @Nonnull
    public static final ExcelColor TURQUOISE = ExcelColor.fromRgba(0x00FFFF);

    @Nonnull
    public static final ExcelColor DARK_RED = ExcelColor.fromRgba(0x800000);

    @Nonnull
    public static final ExcelColor SKY_BLUE = ExcelColor.fromRgba(0x00CCFF);

    @Nonnull
    public static final ExcelColor PLUM = ExcelColor.fromRgba(0x993366);

    @Nonnull
    public static final ExcelColor GREY_25_PERCENT = ExcelColor.fromRgba(0xC0C0C0);

    @Nonnull
    public static final ExcelColor ROSE = ExcelColor.fromRgba(0xFF99CC);

    @Nonnull
    public static final ExcelColor LIGHT_YELLOW = ExcelColor.fromRgba(0xFFFF99);

    @Nonnull
    public static final ExcelColor LIGHT_GREEN = ExcelColor.fromRgba(0xCCFFCC);

    @Nonnull
    public static final ExcelColor LIGHT_TURQUOISE = ExcelColor.fromRgba(0xCCFFFF);

    @Nonnull
    public static final ExcelColor PALE_BLUE = ExcelColor.fromRgba(0x99CCFF);

    @Nonnull
    public static final ExcelColor LAVENDER = ExcelColor.fromRgba(0xCC99FF);

    @Nonnull
    public static final ExcelColor WHITE = ExcelColor.fromRgba(0xFFFFFF);

    @Nonnull
    public static final ExcelColor CORNFLOWER_BLUE = ExcelColor.fromRgba(0x9999FF);

    @Nonnull
    public static final ExcelColor LEMON_CHIFFON = ExcelColor.fromRgba(0xFFFFCC);

    /**
     * MAROON and DARK_RED are built from different arguments, so they are distinct objects and do
     * not compare equal by reference.
     */
    @Nonnull
    public static final ExcelColor MAROON = ExcelColor.fromRgba(0x7F0000);

    @Nonnull
    public static final ExcelColor ORCHID = ExcelColor.fromRgba(0x660066);

    @Nonnull
    public static final ExcelColor CORAL = ExcelColor.fromRgba(0xFF8080);

    @Nonnull
    public static final ExcelColor ROYAL_BLUE = ExcelColor.fromRgba(0x0066CC);

    @Nonnull
    public static final ExcelColor LIGHT_CORNFLOWER_BLUE = ExcelColor.fromRgba(0xCCCCFF);

    @Nonnull
    public static final ExcelColor TAN = ExcelColor.fromRgba(0xFFCC99);

    /**
     * Represents an automatic color, which is generally
     * understood to be black.
     */
    @Nonnull
    public static final ExcelColor AUTOMATIC = BLACK;
}
