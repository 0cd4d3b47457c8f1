/*
 * Packs several MetricsObjects into one zip, with one CSV entry per object named by its type, and
 * sends it as a multipart POST. The result is an rx Single that yields true only for HTTP status
 * 200. The request URL carries the application version and host environment details as query
 * parameters. withConfig must run before upload, because the base URL is read from a static config
 * shared by all instances.
 */
package net.belvelor.api.monitor.metrics;

import com.typesafe.config.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.belvelor.api.monitor.context.DynamicContext;
import net.belvelor.utils.PrefixUtils;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.client.fluent.Async;
import org.apache.http.client.fluent.Request;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Single;

public class MetricsUploader {

    private static final Logger LOGGER = LoggerFactory.getLogger(MetricsUploader.class);

    /**
     * This value is sent once for the whole zip batch and is separate from the per-type codes 1–4
     * in MetricsObject.Type.
     */
    private static final String ZIP_METRIC_TYPE = "5";

    /**
     * Static, so one withConfig call applies to every uploader.
     */
    private static Config config;

    public static void withConfig(Config config) {
        MetricsUploader.config = config;
    }

    /**
     * A null list yields false without a request. Failures while building the request, such as a
     * missing config key, are logged and yield false. Any status other than 200, including 201 or
     * 204, also yields false.
     */
    public Single<Boolean> upload(List<MetricsObject> metricsObjects) {
        if (metricsObjects == null) return Single.just(false);
        try {
            // getRequest is evaluated here on the caller's thread, so every CSV and the zip are
            // built before the request is handed off.
            Future<Boolean> contentFuture = Async.newInstance()
                    .execute(
                            getRequest(metricsObjects),
                            (response) -> response.getStatusLine().getStatusCode() == 200
                    );
            // Errors from the future, such as connection failures, become false instead of an
            // error signal.
            return Single.from(contentFuture)
                    .onErrorReturn((error) -> false);
        } catch (Throwable ex) {
            LOGGER.warn(ex.getMessage(), ex);
            return Single.just(false);
        }
    }

    private static Request getRequest(List<MetricsObject> metricsObjects) {
        String appVersion = DynamicContext.getApplicationVersion();
        // The fallback keeps the version parameter non-empty so the request is still sent.
        if (appVersion == null) {
            appVersion = "NO_VERSION_FOUND";
            LOGGER.warn("No app version was found");
        }
        return Request.Post(getLambdaUrl(appVersion))
                .version(HttpVersion.HTTP_1_1)
                .body(getRequestBody(metricsObjects));
    }

    private static String getLambdaUrl(String appVersion) {
        try {
            // Parameters are appended to any query already present in the base URL, for example
            // base?type=5&version=….
            return new URIBuilder(getBaseUrl())
                    .addParameter("type", ZIP_METRIC_TYPE)
                    .addParameter("version", appVersion)
                    .addParameter("system_encoding", System.getProperty("file.encoding"))
                    .addParameter("os_name", System.getProperty("os.name"))
                    .addParameter("os_version", System.getProperty("os.version"))
                    .addParameter("os_arch", System.getProperty("os.arch"))
                    .addParameter("language", Locale.getDefault().toLanguageTag())
                    .addParameter("timezone", TimeZone.getDefault().getID())
                    .toString();
        } catch (URISyntaxException e) {
            // Rethrown unchecked; upload's catch turns it into a false result.
            throw new IllegalArgumentException(e);
        }
    }

    private static String getBaseUrl() {
        // A test prefix selects metrics.test.url. Config.getString throws if the chosen key is
        // missing, and upload then returns false.
        String prefix = PrefixUtils.getPrefix(config);
        if (PrefixUtils.isTestPrefix(prefix)) {
            return config.getString("metrics.test.url");
        } else {
            return config.getString("metrics.url");
        }
    }

    private static HttpEntity getRequestBody(List<MetricsObject> metricsObjects) {
        // The body is a single part named "upload" that carries the zip bytes.
        return MultipartEntityBuilder.create()
                .addBinaryBody(
                        "upload",
                        getMetricsZipStream(metricsObjects)
                )
                .build();
    }

    /**
     * Entry names come from the type name alone, so two objects of the same type clash. In that
     * case putNextEntry throws, the loop stops, and closing the stream still finishes the archive
     * with the earlier entries. That IOException is swallowed, so the partial zip is returned.
     */
    private static InputStream getMetricsZipStream(List<MetricsObject> metricsObjects) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            for (MetricsObject metric : metricsObjects) {
                // The entry name is the bare type name plus .csv, not the folder path from
                // getDestination.
                zos.putNextEntry(new ZipEntry(metric.getType().getName() + ".csv"));
                try (InputStream csv = metric.getDataStream()) {
                    IOUtils.copy(csv, zos);
                }
                // Each entry must be closed before the next putNextEntry starts a new one.
                zos.closeEntry();
            }
        } catch (IOException ignore) {
        }
        // The whole archive is held in memory before sending.
        return new ByteArrayInputStream(bos.toByteArray());
    }

}
