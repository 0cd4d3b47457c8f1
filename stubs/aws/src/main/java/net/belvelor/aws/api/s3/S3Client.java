package net.belvelor.aws.api.s3;

import java.io.InputStream;

import net.belvelor.aws.api.model.BucketObject;
import net.belvelor.core.events.EventListener;

import rx.Observable;

/**
 * Stand-in for the maker's AWS wrapper (see stubs/aws/pom.xml): the bucket client.
 */
public interface S3Client {

    S3Client registerErrorListener(String name, EventListener<ErrorEvent> listener);

    /**
     * @return whether the bucket exists; an error when the service cannot be reached
     */
    Observable<Boolean> healthCheck(String bucket);

    void restart();

    Observable<BucketObject> list(ListRequest request);

    Observable<InputStream> download(BucketObject object);
}
