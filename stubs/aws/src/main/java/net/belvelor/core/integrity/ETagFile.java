package net.belvelor.core.integrity;

/**
 * The eTag of a bucket object: the content hash the bucket reports for it. One of the core types that the
 * AWS wrapper's own signatures carry; it lives beside the wrapper's stand-in (stubs/aws) because the
 * wrapper is built before the application that holds the rest of net.belvelor.core.
 */
public class ETagFile {
    private final String eTag;

    public ETagFile(String eTag) {
        this.eTag = eTag;
    }

    @Override
    public String toString() {
        return eTag;
    }
}
