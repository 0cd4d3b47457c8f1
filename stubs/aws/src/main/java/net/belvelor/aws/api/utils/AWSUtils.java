package net.belvelor.aws.api.utils;

import com.google.common.base.Predicate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import net.belvelor.aws.api.model.BucketObject;
import net.belvelor.aws.api.s3.ListRequest;
import net.belvelor.aws.api.s3.S3Client;
import net.belvelor.aws.api.s3.S3ClientImpl;
import net.belvelor.core.utils.jar.ArtifactInterface;
import net.belvelor.core.utils.jar.ArtifactLoader;

import rx.Observable;

/**
 * Stand-in for the maker's AWS wrapper (see stubs/aws/pom.xml): helpers for artifacts kept in the bucket.
 */
public final class AWSUtils {

    /**
     * Stands for "nothing listed".
     */
    public static final BucketObject NULL_OBJECT = new BucketObject(null, null, 0, null);

    /**
     * Loads an artifact's jars after fetching them from the bucket into the artifact's destination.
     */
    public static final ArtifactLoader S3_LOADER = artifact -> {
        if (artifact == null || artifact.getSourceType() != ArtifactInterface.SourceType.S3) {
            return null;
        }
        List<URL> urls = loadArtifactFromS3Async(artifact, name -> name.toLowerCase().endsWith(".jar"))
                .filter(url -> url != null).toList().toBlocking().single();
        return urls.isEmpty() ? null : new URLClassLoader(urls.toArray(new URL[0]), AWSUtils.class.getClassLoader());
    };

    private AWSUtils() {
    }

    /**
     * @return folder part of the artifact's name, without leading or trailing slashes
     */
    public static String getPrefix(ArtifactInterface artifact) {
        String name = artifact.getName().replace('\\', '/');
        int slash = name.lastIndexOf('/');
        return slash < 0 ? "" : name.substring(0, slash).replaceAll("^/+|/+$", "");
    }

    /**
     * Downloads the objects of the artifact that the suffix predicate accepts into the artifact's
     * destination folder.
     *
     * @return the local file of each object
     */
    public static Observable<URL> loadArtifactFromS3Async(ArtifactInterface artifact, Predicate<String> suffixPredicate) {
        S3Client s3 = S3ClientImpl.getInstance();
        return s3.list(ListRequest.builder().withBucket(artifact.getRoot()).withPrefix(getPrefix(artifact))
                        .withUseInstallationPrefix(!artifact.getName().startsWith("/"))
                        .withPredicate(object -> artifact.getPredicate().apply(object.getName())
                                && (suffixPredicate == null || suffixPredicate.apply(object.getName())))
                        .build())
                .flatMap(object -> s3.download(object).map(in -> save(in, new File(artifact.getDestination(),
                        new File(object.getName()).getName()))));
    }

    private static URL save(InputStream in, File file) {
        try (InputStream input = in) {
            Files.createDirectories(file.getParentFile().toPath());
            Files.copy(input, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return file.toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
