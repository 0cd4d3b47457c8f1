package net.sollatro.drawsome.excel;

/**
 * Excel border location.
 */
public enum BorderLocation {
  /**
   * The four cell sides a border can be placed on.
   */
  TOP,
  RIGHT,
  BOTTOM,
  LEFT
}
