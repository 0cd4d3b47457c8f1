/*
 * Two ArtifactLoader constants turn an artifact into a class loader: one serves folder artifacts,
 * the other the application's own classes.
 */
package net.belvelor.core.utils.jar;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * Class loaders for artifacts kept in a folder or shipped with the application.
 */
public final class URLClassLoaderUtils {

    /**
     * The jars of a folder artifact's destination.
     */
    public static final ArtifactLoader DIR_LOADER = artifact -> {
        // A null artifact, a source that is not a folder or a missing destination gives null,
        // which ObjectBuilder skips.
        if (artifact == null || artifact.getSourceType() != ArtifactInterface.SourceType.DIR || artifact.getDestination() == null) {
            return null;
        }
        // Only jars directly in the folder count, matched without case; subfolders are not
        // searched.
        File[] jars = artifact.getDestination().listFiles(f -> f.isFile() && f.getName().toLowerCase().endsWith(".jar"));
        if (jars == null || jars.length == 0) {
            return null;
        }
        List<URL> urls = new ArrayList<>();
        for (File jar : jars) {
            try {
                urls.add(jar.toURI().toURL());
            } catch (MalformedURLException e) {
                // a file path always makes a URL
            }
        }
        // Each call makes a new loader, so classes loaded through two calls are distinct. The
        // parent is this class's loader, which URLClassLoader asks first.
        return new URLClassLoader(urls.toArray(new URL[0]), URLClassLoaderUtils.class.getClassLoader());
    };

    /**
     * The classes shipped with the application.
     */
    public static final ArtifactLoader JAR_LOADER = artifact -> URLClassLoaderUtils.class.getClassLoader();

    private URLClassLoaderUtils() {
    }
}
