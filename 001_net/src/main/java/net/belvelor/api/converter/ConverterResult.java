/*
 * Result for one converted dataset: the output file, whether truncation occurred, and a version
 * string. Only this package can construct one.
 */
package net.belvelor.api.converter;

import java.io.File;

public class ConverterResult {
    private final File file;
    private final boolean truncated;
    private final String version;

    ConverterResult(File file, boolean truncated, String version) {
        this.file = file;
        this.truncated = truncated;
        this.version = version;
    }

    public File getFile() {
        return file;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public String getVersion() {
        return version;
    }
}
