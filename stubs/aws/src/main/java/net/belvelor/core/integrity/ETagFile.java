package net.belvelor.core.integrity;

import java.io.Serializable;

/**
 * The eTag of a bucket object: the content hash the bucket reports for it. One of the core types that the
 * AWS wrapper's own signatures carry; it lives beside the wrapper's stand-in (stubs/aws) because the
 * wrapper is built before the application that holds the rest of net.belvelor.core.
 */
public class ETagFile implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String eTag;

    public ETagFile(String name, String eTag) {
        this.name = name;
        this.eTag = eTag;
    }

    public String getName() {
        return name;
    }

    public String getETag() {
        return eTag;
    }

    @Override
    public String toString() {
        return eTag;
    }
}
