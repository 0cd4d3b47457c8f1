package net.belvelor.core.utils.jar;

/**
 * Gives the class loader that holds an artifact's classes. One of the core types that the AWS wrapper's
 * own signatures carry; it lives beside the wrapper's stand-in (stubs/aws) because the wrapper is built
 * before the application that holds the rest of net.belvelor.core.
 */
public interface ArtifactLoader {

    /**
     * @param artifact artifact to load
     * @return class loader holding the artifact, or null when this loader cannot provide it
     */
    ClassLoader load(ArtifactInterface artifact);
}
