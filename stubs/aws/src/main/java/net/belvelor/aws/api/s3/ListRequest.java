package net.belvelor.aws.api.s3;

import java.util.function.Predicate;

import net.belvelor.aws.api.model.BucketObject;

/**
 * Stand-in for the maker's AWS wrapper (see stubs/aws/pom.xml): what to list from a bucket.
 */
public final class ListRequest {
    private final String bucket;
    private final String prefix;
    private final boolean downloadEtag;
    private final boolean useInstallationPrefix;
    private final Predicate<BucketObject> predicate;

    private ListRequest(Builder builder) {
        this.bucket = builder.bucket;
        this.prefix = builder.prefix == null ? "" : builder.prefix;
        this.downloadEtag = builder.downloadEtag;
        this.useInstallationPrefix = builder.useInstallationPrefix;
        this.predicate = builder.predicate == null ? object -> true : builder.predicate;
    }

    public String getBucket() {
        return bucket;
    }

    public String getPrefix() {
        return prefix;
    }

    public boolean isDownloadEtag() {
        return downloadEtag;
    }

    public boolean isUseInstallationPrefix() {
        return useInstallationPrefix;
    }

    public Predicate<BucketObject> getPredicate() {
        return predicate;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String bucket;
        private String prefix;
        private boolean downloadEtag;
        private boolean useInstallationPrefix;
        private Predicate<BucketObject> predicate;

        private Builder() {
        }

        public Builder withBucket(String bucket) {
            this.bucket = bucket;
            return this;
        }

        public Builder withPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public Builder withDownloadEtag(boolean downloadEtag) {
            this.downloadEtag = downloadEtag;
            return this;
        }

        public Builder withUseInstallationPrefix(boolean useInstallationPrefix) {
            this.useInstallationPrefix = useInstallationPrefix;
            return this;
        }

        public Builder withPredicate(Predicate<BucketObject> predicate) {
            this.predicate = predicate;
            return this;
        }

        public ListRequest build() {
            return new ListRequest(this);
        }
    }
}
