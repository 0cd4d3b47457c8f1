/*
 * Lists eight horizontal alignment options; declaration order fixes each ordinal.
 */
package net.sollatro.drawsome.excel;

public enum ExcelHorizontalAlignment {
    GENERAL,
    LEFT,
    CENTER,
    RIGHT,
    FILL,
    JUSTIFY,
    CENTER_ACROSS_SELECTION,
    DISTRIBUTED,
}
