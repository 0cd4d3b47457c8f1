/*
 * Supplies data or define validators by building a class loader over a modules folder and asking
 * ServiceLoader for the first implementation of the requested interface. Each call builds a new
 * loader, so engines loaded by one call are not shared with another.
 */
package net.sollatro.validator.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.stream.Stream;

/**
 * Loads a validator engine from the modules path: the folder itself (compiled classes) and every
 * jar in it make one class loader, and the engine is found there as a service of the requested
 * validator type.
 */
public final class Validators {

    private Validators() {
    }

    public static DataValidator dataValidator(final String version, final Path modulesPath) {
        return load(DataValidator.class, version, modulesPath);
    }

    public static DefineValidator defineValidator(final String version, final Path modulesPath) {
        return load(DefineValidator.class, version, modulesPath);
    }

    private static <T extends Validator> T load(final Class<T> type, final String version, final Path modulesPath) {
        final List<URL> urls = new ArrayList<>();
        // The folder is listed before its URL is added, so a missing or unreadable folder fails as
        // an UncheckedIOException that names the path.
        try (Stream<Path> files = Files.list(modulesPath)) {
            urls.add(modulesPath.toUri().toURL());
            // Only direct children ending in ".jar" are added, sorted by path, so the order in
            // which jars are searched is the same on every run.
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".jar")).sorted()::iterator) {
                urls.add(file.toUri().toURL());
            }
        } catch (MalformedURLException ex) {
            throw new IllegalArgumentException(ex);
        } catch (IOException ex) {
            throw new UncheckedIOException(String.format("Cannot read the validator modules path %s", modulesPath), ex);
        }
        // The parent is this class's loader, so the engine sees the same api classes as the caller
        // and the provider matches the requested type.
        final ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), Validators.class.getClassLoader());
        // The first provider found is returned; any further ones are ignored.
        for (T validator : ServiceLoader.load(type, loader)) {
            return validator;
        }
        // Reached when neither the folder nor its jars declare a provider for the type.
        throw new IllegalStateException(String.format("No %s for engine %s in %s", type.getSimpleName(), version, modulesPath));
    }
}
