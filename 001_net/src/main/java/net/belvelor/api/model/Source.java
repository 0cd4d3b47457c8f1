/*
 * Contract for input sources: name, file listing, nesting depth, Define document and
 * delimited-text settings.
 */
package net.belvelor.api.model;

import java.io.File;
import java.util.Collection;

public interface Source {
    DefineDocument getDefineDocument();

    String getName();

    boolean isFile();

    int getDepth();

    Collection<File> listFiles();

    String getDelimiter();

    String getQualifier();
}
