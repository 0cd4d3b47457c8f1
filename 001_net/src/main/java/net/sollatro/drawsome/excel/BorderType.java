/*
 * Enumerates the line styles an ExcelBorder can carry, including NONE.
 */
package net.sollatro.drawsome.excel;

/**
 * Excel border types.
 */
public enum BorderType {
  NONE,
  THIN,
  MEDIUM,
  DASHED,
  DOTTED,
  THICK,
  DOUBLE,
  HAIR,
  MEDIUM_DASHED,
  DASH_DOT,
  MEDIUM_DASH_DOT,
  DASH_DOT_DOT,
  MEDIUM_DASH_DOT_DOT,
  SLANTED_DASH_DOT
}
