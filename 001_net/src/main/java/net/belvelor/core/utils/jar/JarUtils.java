/*
 * Finds the folder the application's code sits in, from a class's code source.
 */
package net.belvelor.core.utils.jar;

import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;

/**
 * Where the application runs from.
 */
public final class JarUtils {

    private JarUtils() {
    }

    /**
     * @return the folder holding the jar (or classes folder) the class was loaded from; the working
     * folder when that is unknown
     */
    public static File getAppPath(Class<?> type) {
        try {
            // Classes from the bootstrap loader have no code source, which leads to the working
            // folder fallback.
            CodeSource source = type.getProtectionDomain().getCodeSource();
            if (source != null && source.getLocation() != null) {
                File location = new File(source.getLocation().toURI());
                // A jar such as "lib/app.jar" gives "lib", while an exploded classes folder is
                // returned as it is.
                return location.isFile() ? location.getParentFile() : location;
            }
        } catch (URISyntaxException | SecurityException e) {
            // falls back to the working folder
        }
        return new File(".").getAbsoluteFile();
    }
}
