package net.belvelor.core.utils.jar;

import com.google.common.base.Predicate;

import java.io.File;

/**
 * An artifact (a jar, a config file) that is fetched from a source and kept in a destination folder.
 * One of the core types that the AWS wrapper's own signatures carry; it lives beside the wrapper's
 * stand-in (stubs/aws) because the wrapper is built before the application that holds the rest of
 * net.belvelor.core.
 */
public interface ArtifactInterface {

    enum SourceType {
        S3, DIR
    }

    /**
     * @return bucket or root folder the artifact comes from
     */
    String getRoot();

    /**
     * @return name of the artifact under its root, e.g. "lib/tool.jar"
     */
    String getName();

    /**
     * @return file type, the extension of the name
     */
    String getType();

    /**
     * @return folder the artifact is stored in
     */
    File getDestination();

    /**
     * @return which entries under the name's folder belong to the artifact
     */
    Predicate<String> getPredicate();

    SourceType getSourceType();

    boolean isTemp();

    boolean isUseSystemLoader();
}
