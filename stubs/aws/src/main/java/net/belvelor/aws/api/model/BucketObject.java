package net.belvelor.aws.api.model;

import net.belvelor.core.integrity.ETagFile;

/**
 * Stand-in for the maker's AWS wrapper (see stubs/aws/pom.xml): one object of a bucket listing.
 */
public class BucketObject {
    private final String bucket;
    private final String name;
    private final long size;
    private final ETagFile eTag;

    public BucketObject(String bucket, String name, long size, ETagFile eTag) {
        this.bucket = bucket;
        this.name = name;
        this.size = size;
        this.eTag = eTag;
    }

    public String getBucket() {
        return bucket;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public boolean hasETag() {
        return eTag != null;
    }

    public ETagFile getETag() {
        return eTag;
    }

    @Override
    public String toString() {
        return bucket + "/" + name;
    }
}
