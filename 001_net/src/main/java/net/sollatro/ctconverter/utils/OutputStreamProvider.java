/*
 * Supplies an output stream on demand; implementations may throw IOException.
 */
package net.sollatro.ctconverter.utils;

import java.io.IOException;
import java.io.OutputStream;

@FunctionalInterface
public interface OutputStreamProvider {
    OutputStream provide() throws IOException;
}
