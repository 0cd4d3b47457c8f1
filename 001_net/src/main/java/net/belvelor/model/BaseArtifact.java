/*
 * Describes an artifact held in the S3Loader bucket; the base Artifact gets its name, destination
 * and filter, and the overrides mark it as kept, sourced from S3 and not loaded by the system
 * class loader.
 */
package net.belvelor.model;

import com.google.common.base.Predicate;

import java.io.File;

import net.belvelor.core.utils.jar.Artifact;
import net.belvelor.core.utils.jar.ArtifactInterface;
import net.belvelor.utils.S3Loader;

import org.apache.commons.io.FilenameUtils;

public class BaseArtifact extends Artifact {

    protected BaseArtifact(String artifact,
                           File destination,
                           Predicate<String> allowedTransform) {
        // The extension is cut from the name, so "lib/a.jar" gives "jar".
        super(S3Loader.getS3Bucket(), artifact, FilenameUtils.getExtension(artifact), BaseArtifact.class, destination, allowedTransform);
    }

    @Override
    public boolean isTemp() {
        return false;
    }

    @Override
    public ArtifactInterface.SourceType getSourceType() {
        return ArtifactInterface.SourceType.S3;
    }

    @Override
    public boolean isUseSystemLoader() {
        return false;
    }
}
