package net.sollatro.oce.services;

/**
 * Downloads from the bucket; provided by ServicesModule, though no client of the component asks for it.
 */
public class S3DownloadService {
}
