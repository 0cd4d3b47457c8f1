/*
 * Thin wrapper over Commons IO folder creation.
 */
package net.belvelor.core.utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * File helpers.
 */
public final class BootstrapFileUtils {

    private BootstrapFileUtils() {
    }

    /**
     * Creates the folder and its parents; nothing happens if it exists.
     */
    public static void forceMkdir(File dir) throws IOException {
        // Throws IOException when a plain file holds the path or the folder cannot be made.
        FileUtils.forceMkdir(dir);
    }
}
