/*
 * Holds the fixed description of one artifact, all set once at construction, for code that reads
 * it through ArtifactInterface.
 */
package net.belvelor.core.utils.jar;

import com.google.common.base.Predicate;

import java.io.File;

import net.belvelor.core.callback.EngineCallback;

/**
 * An artifact of a root (bucket or folder): its name, type, the folder it is kept in and which entries
 * belong to it.
 */
public abstract class Artifact implements ArtifactInterface {
    private final String root;
    private final String name;
    private final String type;
    private final Class<?> owner;
    private final File destination;
    /**
     * Decides which entry names belong to the artifact. It is a Guava Predicate, so it is applied
     * with apply.
     */
    private final Predicate<String> predicate;

    protected Artifact(String root, String name, String type, Class<?> owner, File destination, Predicate<String> predicate) {
        this.root = root;
        this.name = name;
        this.type = type;
        this.owner = owner;
        this.destination = destination;
        this.predicate = predicate;
    }

    @Override
    public String getRoot() {
        return root;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public File getDestination() {
        return destination;
    }

    @Override
    public Predicate<String> getPredicate() {
        return predicate;
    }

    /**
     * @return the callback that progress of fetching the artifact goes to, null for none
     */
    public EngineCallback getCallback() {
        // Subclasses that report progress override this; the base class reports none.
        return null;
    }

    @Override
    public String toString() {
        // Example: root "engines" and name "core" print as "engines/core".
        return root + "/" + name;
    }
}
