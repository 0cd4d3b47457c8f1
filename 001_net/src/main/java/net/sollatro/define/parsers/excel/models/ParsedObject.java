/*
 * Base for parsed spreadsheet rows. Each object carries the RowIdentifier it was read from.
 * ORDER_COMPARATOR sorts order strings numerically, so "2" comes before "10", and null or
 * non-integer text such as "a" sorts last.
 */
package net.sollatro.define.parsers.excel.models;

import java.util.Comparator;

import net.sollatro.parsing.excel.RowIdentifier;

/** An object parsed from an Excel based definition specification. */
public class ParsedObject implements Locatable {

  protected static Comparator<String> ORDER_COMPARATOR = Comparator.comparing(
          ParsedObject::tryParseOrder,
          Comparator.nullsLast(Comparator.naturalOrder())
  );
  private RowIdentifier location;

  @Override
  public RowIdentifier getLocation() {
    return location;
  }

  @Override
  public void setLocation(RowIdentifier location) {
    this.location = location;
  }

  /**
   * Returns null instead of throwing, so unparsable order text sorts last rather than failing the
   * sort.
   */
  private static Integer tryParseOrder(String order) {
    if (order == null) {
      return null;
    }
    try {
      return Integer.parseInt(order);
    } catch (NumberFormatException exception) {
      return null;
    }
  }

}
