/*
 * Compiles the engine's Java sources into the given folder using the tests' own class path, then
 * copies the engine's resources next to the classes, so the folder can be used as the modules path
 * as it is. The source folder is relative to the working directory, so the tests must run from
 * this module's folder.
 */
package net.belvelor.api.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.apache.commons.io.FileUtils;

/**
 * The validator engine is its own module (stubs/engine), built after this one: the tests compile
 * its sources into a folder and use that folder as the validator modules path.
 */
final class ValidationEngineModules {
    private static final Path ENGINE = Paths.get("../stubs/engine/src/main");

    private ValidationEngineModules() {
    }

    static Path build(Path modules) throws Exception {
        // -proc:none keeps annotation processors on the class path from running, and -nowarn
        // silences warnings; only the exit code is checked.
        List<String> args = new ArrayList<>(Arrays.asList("-d", modules.toString(), "-cp", classpath(), "-proc:none", "-nowarn"));
        try (Stream<Path> sources = Files.walk(ENGINE.resolve("java"))) {
            args.addAll(sources.filter(file -> file.toString().endsWith(".java")).map(Path::toString).collect(Collectors.toList()));
        }
        // The compiler returns 0 on success; any other code fails the test before the resources
        // are copied.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        FileUtils.copyDirectory(ENGINE.resolve("resources").toFile(), modules.toFile());
        return modules;
    }

    /**
     * The class path the tests run with, as the launcher gives it (with the Class-Path of a
     * manifest-only jar) or as its class loaders hold it.
     */
    private static String classpath() throws Exception {
        // A LinkedHashSet keeps the launcher's order and drops entries found again later.
        Set<String> entries = new LinkedHashSet<>(Arrays.asList(System.getProperty("java.class.path").split(File.pathSeparator)));
        // Loops over a copy, because manifest entries are added to the set inside the loop.
        for (String entry : new ArrayList<>(entries)) {
            if (entry.endsWith(".jar")) {
                try (JarFile jar = new JarFile(entry)) {
                    Manifest manifest = jar.getManifest();
                    String classPath = manifest == null ? null : manifest.getMainAttributes().getValue("Class-Path");
                    for (String url : classPath == null ? new String[0] : classPath.trim().split("\\s+")) {
                        // Class-Path holds space-separated URLs relative to the jar; for example,
                        // "lib/a.jar" in /tmp/boot.jar resolves to /tmp/lib/a.jar.
                        entries.add(Paths.get(new File(entry).toURI().resolve(url)).toString());
                    }
                }
            }
        }
        // Adds the URLs of every URLClassLoader up the parent chain; loaders of any other kind add
        // nothing.
        for (ClassLoader loader = ValidationEngineModules.class.getClassLoader(); loader != null; loader = loader.getParent()) {
            if (loader instanceof URLClassLoader) {
                for (URL url : ((URLClassLoader) loader).getURLs()) {
                    entries.add(Paths.get(url.toURI()).toString());
                }
            }
        }
        return String.join(File.pathSeparator, entries);
    }
}
