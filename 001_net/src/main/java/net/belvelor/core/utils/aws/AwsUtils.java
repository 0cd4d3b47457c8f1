/*
 * Reads the S3 bucket name from the application's Typesafe config.
 */
package net.belvelor.core.utils.aws;

import com.typesafe.config.Config;

/**
 * Settings of the S3 bucket.
 */
public final class AwsUtils {
    private static final String BUCKET = "aws.s3.bucket";

    private AwsUtils() {
    }

    /**
     * @return the bucket named by the setting aws.s3.bucket
     */
    public static String getS3Bucket(Config config) {
        // Config.getString throws when the setting is missing or is not a string.
        return config.getString(BUCKET);
    }
}
