package org.ixrovo.define.validator.resources;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.EnumSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies the validator's classpath resources into a folder of their own (made on first use), so that
 * schemas can be loaded from files and find the files they import. A resource type is unpacked once.
 */
public class ResourceManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceManager.class);

    /**
     * Made on the first getResourceRoot call and reused after that, so every type lands under the
     * same folder.
     */
    private Path root;
    private boolean failed;
    private final Set<ResourceType> unpacked = EnumSet.noneOf(ResourceType.class);

    public ResourceManager unpack(ResourceType type) {
        if (unpacked.contains(type)) {
            return this;
        }
        try {
            for (String file : type.getFiles()) {
                // For example, VALIDATION's "schema/xml.xsd" is read from
                // "validation/schema/xml.xsd" and written to <root>/schema/xml.xsd.
                Path target = Path.of(getResourceRoot(), file);
                Files.createDirectories(target.getParent());
                try (InputStream in = ResourceManager.class.getClassLoader().getResourceAsStream(type.getFolder() + file)) {
                    if (in == null) {
                        throw new IOException("Resource '" + type.getFolder() + file + "' not found.");
                    }
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            // Reached only when every file was copied, so a type that failed part-way is copied
            // again in full on the next call, replacing what it had already written.
            unpacked.add(type);
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Unpacking the {} resources failed.", type, e);
            // The IllegalStateException from getResourceRoot also ends here, and nothing resets
            // failed once it is set.
            failed = true;
        }
        return this;
    }

    public boolean isFailed() {
        return failed;
    }

    public String getResourceRoot() {
        if (root == null) {
            try {
                root = Files.createTempDirectory("define-validator");
            } catch (IOException e) {
                throw new IllegalStateException("Could not make a folder for the validator's resources.", e);
            }
        }
        return root.toString();
    }
}
