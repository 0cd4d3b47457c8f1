/*
 * Pass-through parser for the OTHER format: it accepts every row and rewrites it joined by the
 * shared delimiter plus a newline, logging a warning for each row.
 */
package net.sollatro.ctconverter.delimited;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class NoopParser extends AbstractDelimitedCTParser {

  private static final Logger LOGGER = LoggerFactory.getLogger(NoopParser.class);

  NoopParser() {
    super(Format.OTHER);
  }

  @Override
  public boolean test(String[] strings) {
    return true;
  }

  @Override
  public String parse(String[] row) {
    LOGGER.warn("This is not the Parser you are looking for...");
    return String.join(getDelimiter(), row) +"\n";
  }
}
