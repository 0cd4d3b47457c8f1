/*
 * Contract for delimited parsers: test selects split rows, parse(String[]) formats each row,
 * parse() runs the whole input.
 */
package net.sollatro.ctconverter.delimited;

import java.io.File;
import java.nio.file.Path;

public interface DelimitedCTParser {

    void parse();

    boolean test(String[] line);

    String parse(String[] line);

    void setSupplementalFile(File supplementalFile);

    void setInputPath(Path inputPath);

}
