/*
 * Keeps one shared configuration and S3 health state for the process and serves artifacts and
 * resource files from S3 or a CDN over HTTP. loadClients merges a config, passes it to each client
 * and runs healthCheck, then may layer engine overrides on top and pass the result again.
 * healthCheck sets S3_HEALTH and counts down a latch that isHealthy waits on. After a connection
 * failure it marks the service down and tries again two minutes later, repeating while failures
 * last. The list, download and load methods skip S3 when isHealthy is false, and getFromS3 and
 * loadResourceFromS3 fetch paths under resources.cdn and cache the bytes for an hour.
 */
package net.belvelor.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Predicate;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.hash.Hashing;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigValueFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.ConnectException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.belvelor.api.model.data.ResourcesData;
import net.belvelor.api.monitor.metrics.MetricsCollector;
import net.belvelor.api.monitor.metrics.MetricsUploader;
import net.belvelor.api.monitor.segment.Segments;
import net.belvelor.aws.api.lambda.LambdaClientImpl;
import net.belvelor.aws.api.model.BucketObject;
import net.belvelor.aws.api.s3.ErrorEvent;
import net.belvelor.aws.api.s3.ListRequest;
import net.belvelor.aws.api.s3.S3Client;
import net.belvelor.aws.api.s3.S3ClientImpl;
import net.belvelor.aws.api.utils.AWSUtils;
import net.belvelor.core.events.EventListener;
import net.belvelor.core.integrity.ETagFile;
import net.belvelor.core.proxy.ObjectBuilder;
import net.belvelor.core.utils.OSUtils;
import net.belvelor.core.utils.aws.AwsUtils;
import net.belvelor.core.utils.jar.ArtifactInterface;
import net.belvelor.engine.EngineUtils;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.client.fluent.Request;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Completable;
import rx.Observable;
import rx.Single;
import rx.schedulers.Schedulers;

public final class S3Loader {

    /**
     * ETAG_CACHE caches eTag objects for files downloaded.
     */
    private static final Cache<String, ETagFile> ETAG_CACHE = CacheBuilder.newBuilder().expireAfterWrite(1, TimeUnit.HOURS).build();
    /**
     * Bytes fetched from the CDN, keyed by the requested path and kept one hour after writing;
     * getFromS3 serves only non-empty entries from here, so an empty entry stored by getResources
     * still leads to a new request.
     */
    private static final Cache<String, byte[]> CDN_CACHE = CacheBuilder.newBuilder().expireAfterWrite(1, TimeUnit.HOURS).build();
    private static final String SYSTEM_ONLINE = "system.online";
    private static final Logger LOGGER = LoggerFactory.getLogger(S3Loader.class);
    /**
     * Each merge puts the new values ahead of the current ones, so later settings win and earlier
     * keys remain as fallback.
     */
    private static final AtomicReference<Config> CONFIG = new AtomicReference<>(ConfigFactory.load());
    /**
     * Stays null until the first check that does not trust the online flag, and isHealthy treats
     * null as healthy without waiting.
     */
    private static final AtomicReference<CountDownLatch> HEALTH_CHECK_LATCH = new AtomicReference<>();
    private static final AtomicBoolean S3_HEALTH = new AtomicBoolean(false);
    private static final String ETAG = ".eTag";
    private static final ObjectMapper MAPPER = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    /**
     * A new check starts only while the service counts as healthy and the root cause is an unknown
     * host or a refused connection, so errors raised while it is already down start no extra
     * checks.
     */
    private static final EventListener<ErrorEvent> HEALTH_CHECK_EVENT = event -> {
        if (isHealthy() && isOnlineError(event.getException())) {
            healthCheck();
        }
    };

    private S3Loader() {

    }

    /**
     * Build config
     *
     * @param config config
     */
    public static void withConfig(Config config) {
        // A null config leaves CONFIG unchanged; ObjectBuilder gets the supplied config as given
        // rather than the merged result.
        if (config != null) {
            CONFIG.set(config.withFallback(CONFIG.get()));
            ObjectBuilder.setConfig(config);
        } else {
            ObjectBuilder.setConfig(CONFIG.get());
        }
    }

    /**
     * Configure clients and run the health check
     *
     * @param config config
     * @return config
     */
    public static Config loadClients(final Config config) {
        withConfig(config);
        AboutUtils.getExpirationDateAsString();
        S3ClientImpl.withConfig(CONFIG.get());
        ExpirationUtils.withConfig(CONFIG.get());
        Segments.withConfig(CONFIG.get());
        Libs.withConfig(CONFIG.get());
        EngineUtils.withConfig(CONFIG.get());
        // The health check needs the S3 client, bucket and Libs already configured; unless
        // system.online is true it runs on the io scheduler and this call returns before it
        // finishes.
        healthCheck();
        LambdaClientImpl.withConfig(CONFIG.get());
        MetricsUploader.withConfig(CONFIG.get());
        MetricsCollector.withConfig(CONFIG.get());
        Config engineOverrides = Libs.getEngineOverrides();

        // Engine overrides go on top of the merged config and are passed again to the listed
        // clients; ExpirationUtils and MetricsCollector keep the config they received earlier.
        if (engineOverrides != null) {
            CONFIG.set(engineOverrides.withFallback(CONFIG.get()));
            S3ClientImpl.withConfig(CONFIG.get());
            Libs.withConfig(CONFIG.get());
            LambdaClientImpl.withConfig(CONFIG.get());
            EngineUtils.withConfig(CONFIG.get());
            Segments.withConfig(CONFIG.get());
            MetricsUploader.withConfig(CONFIG.get());
        }
        return CONFIG.get();
    }

    private static void healthCheck() {
        S3Client client = S3ClientImpl.getInstance().registerErrorListener("health", HEALTH_CHECK_EVENT);

        //noinspection Duplicates
        if (isOnline()) {
            LOGGER.info("Caller had set online flag to true. Skip health check and trust caller");
            S3_HEALTH.set(true);
            initServices(true);
            return;
        }

        // compareAndSet keeps an existing latch, so threads already waiting on it are released
        // when this check ends.
        HEALTH_CHECK_LATCH.compareAndSet(null, new CountDownLatch(1));
        client.healthCheck(getS3Bucket()).doOnNext(exists -> {
            LOGGER.info("Services are healthy");
            S3_HEALTH.set(exists);
            // The latch is released before initServices, so isHealthy callers can go on while
            // libraries are still loading.
            HEALTH_CHECK_LATCH.get().countDown();
            initServices(exists);
        }).onErrorResumeNext(e -> {
            S3_HEALTH.set(false);
            ObjectBuilder.setHasService(false);
            HEALTH_CHECK_LATCH.get().countDown();
            if (isOnlineError(e)) {
                LOGGER.warn("No S3 service. Try again in 2 minutes");
                // Setting the flag to false (only when the key exists) keeps isOnline from
                // skipping the retried check.
                if (CONFIG.get().hasPath(SYSTEM_ONLINE)) {
                    CONFIG.set(CONFIG.get().withValue(SYSTEM_ONLINE, ConfigValueFactory.fromAnyRef(false)));
                }
                // After two minutes a fresh latch is installed before healthCheck runs, so that
                // check's compareAndSet keeps it; this thread then waits on it and reports the
                // result, or false if interrupted.
                return Observable.timer(2, TimeUnit.MINUTES, Schedulers.io()).map(interval -> {
                    HEALTH_CHECK_LATCH.set(new CountDownLatch(1));
                    S3ClientImpl.getInstance().restart();
                    healthCheck();
                    try {
                        HEALTH_CHECK_LATCH.get().await();
                    } catch (InterruptedException interrupted) {
                        return false;
                    }
                    return S3_HEALTH.get();
                });
            }
            return Observable.error(e);
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Only a healthy check writes the expiration date and blocks until that finishes; the lib map
     * and engine compliance load either way, and ObjectBuilder is told whether the service is
     * available.
     */
    private static void initServices(boolean healthy) {
        if (healthy) {
            ExpirationUtils.writeExpirationDate().await();
        }
        Libs.asyncLoadLibMap();
        EngineUtils.loadEngineCompliance();
        ObjectBuilder.setHasService(healthy);
    }

    public static String getS3Bucket() {
        return AwsUtils.getS3Bucket(CONFIG.get());
    }

    /**
     * Uses the innermost cause, so a ConnectException wrapped in other exceptions still counts;
     * any other root cause gives false.
     */
    private static boolean isOnlineError(Throwable e) {
        Throwable root = ExceptionUtils.getRootCause(e);
        //noinspection SimplifiableIfStatement
        if (root instanceof UnknownHostException || root instanceof ConnectException) {
            return true;
        }
        return false;
    }

    /**
     * A missing system.online key counts as false.
     */
    private static boolean isOnline() {
        if (CONFIG.get().hasPath(SYSTEM_ONLINE) && CONFIG.get().getBoolean(SYSTEM_ONLINE)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true at once when system.online is true or no check has started; otherwise it waits
     * up to five seconds, and after a timeout returns the current S3_HEALTH value, which starts
     * false.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isHealthy() {
        //noinspection Duplicates
        if (!isOnline() && HEALTH_CHECK_LATCH.get() != null) {
            try {
                HEALTH_CHECK_LATCH.get().await(5L, TimeUnit.SECONDS);
                return S3_HEALTH.get();
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lists objects under the directory part of the artifact name, so "libs/a/x.jar" gives the
     * prefix "libs/a"; when loadEtag is set, each kept object's eTag is cached under its base name
     * "x" for getCachedEtag. When unhealthy, emits only NULL_OBJECT.
     */
    public static Observable<BucketObject> listObjectsAsync(final ArtifactInterface artifact, boolean loadEtag) {
        if (!isHealthy()) {
            LOGGER.warn("No S3 service");
            return Observable.just(AWSUtils.NULL_OBJECT);
        }
        S3Client s3 = S3ClientImpl.getInstance();
        return s3.list(ListRequest.builder().withBucket(artifact.getRoot()).withPrefix(FilenameUtils.getPathNoEndSeparator(artifact.getName()))
                .withDownloadEtag(loadEtag)
                .withPredicate(object -> {
                    boolean keep = object != null && artifact.getPredicate().apply(object.getName());
                    if (loadEtag && keep && object.hasETag()) {
                        ETAG_CACHE.put(FilenameUtils.getBaseName(object.getName()), object.getETag());
                    }
                    return keep;
                })
                .build());
    }

    /**
     * Both branches key by base name, so "dir/x.jar" and "x.zip" read the same entry; the debug
     * branch only adds a log line.
     */
    public static ETagFile getCachedEtag(String name) {
        if (LOGGER.isDebugEnabled()) {
            ETagFile eTagFile = ETAG_CACHE.getIfPresent(FilenameUtils.getBaseName(name));

            if (eTagFile != null) {
                LOGGER.debug("ETAG Cache hit for name {} and eTag {}", FilenameUtils.getBaseName(name), eTagFile);
            }
            return eTagFile;
        }
        return ETAG_CACHE.getIfPresent(FilenameUtils.getBaseName(name));
    }

    /**
     * Matching objects with a positive size are downloaded; when nothing matches, NULL_OBJECT
     * stands in and the stream emits null. Names starting with "/" skip the installation prefix,
     * and exceptions raised while building the request are logged and give null.
     */
    public static Observable<InputStream> downloadArtifactFromS3Async(final ArtifactInterface artifact, boolean eTag) {
        if (!isHealthy()) {
            LOGGER.warn("No S3 service");
            return Observable.just(null);
        }
        try {
            S3Client s3 = S3ClientImpl.getInstance();
            LOGGER.info("Downloading from s3 {}", artifact.getRoot());
            return s3.list(ListRequest.builder().withBucket(artifact.getRoot()).withPrefix(AWSUtils.getPrefix(artifact))
                    .withDownloadEtag(eTag).withUseInstallationPrefix(!artifact.getName().startsWith("/"))
                    .withPredicate(object -> object != null && artifact.getPredicate().apply(object.getName()))
                    .build())
                    .defaultIfEmpty(AWSUtils.NULL_OBJECT)
                    .flatMap(object -> {
                        if (object.getSize() > 0) {
                            return s3.download(object);
                        }
                        return Observable.just(null);
                    });
        } catch (Exception e) {
            LOGGER.warn("Failed to download artifact {} from s3. Application may not function properly", artifact, e);
            return Observable.just(null);
        }
    }

    public static Observable<URL> loadArtifactFromS3Async(final ArtifactInterface artifact, Predicate<String> suffixPredicate) {
        if (!isHealthy()) {
            LOGGER.warn("No S3 service");
            return Observable.just(null);
        }
        return AWSUtils.loadArtifactFromS3Async(artifact, suffixPredicate);
    }

    /**
     * Base names are compared ignoring case after leading dots are stripped, so ".Foo.eTag" and
     * "foo.jar" both reduce to "foo" and match.
     */
    public static boolean fileNameEquals(String f1, String f2) {
        return Strings.CI.equals(StringUtils.stripStart(FilenameUtils.getBaseName(f1), "."),
                StringUtils.stripStart(FilenameUtils.getBaseName(f2), "."));
    }

    /**
     * A null list, an empty list or one holding only nulls all count as empty.
     */
    public static <T> boolean isEmpty(final List<T> list) {
        if (list == null || list.isEmpty()) {
            return true;
        }
        return list.stream().allMatch(Objects::isNull);
    }

    /**
     * Fetches "<s3.root>/resources_v4.json" and parses it, ignoring unknown fields; missing, empty
     * or unreadable data gives Optional.empty.
     */
    public static Single<Optional<ResourcesData>> getResources() {
        String prefix = getS3Root();
        final String path = prefix + "/resources_v4.json";

        return getFromS3(path).map(response -> {
            byte[] bytes = response.orElse(ArrayUtils.EMPTY_BYTE_ARRAY);
            CDN_CACHE.put(path, bytes);
            if (ArrayUtils.isNotEmpty(bytes)) {
                try {
                    ResourcesData data = MAPPER.readValue(bytes, ResourcesData.class);
                    return Optional.of(data);
                } catch (IOException e) {
                    // unreadable data yields an empty result
                }
            }
            return Optional.empty();
        });
    }

    /**
     * The result is not cached here; getResources and loadResourceFromS3 store what they need.
     */
    public static Single<Optional<byte[]>> getFromS3(final String path) {
        Objects.requireNonNull(path);

        byte[] cached = CDN_CACHE.getIfPresent(path);

        if (cached != null && !ArrayUtils.isEmpty(cached)) {
            return Single.just(Optional.of(cached));
        }

        // The request is deferred, so each subscription not served from the cache makes its own
        // HTTP call.
        return Single.fromCallable(() -> {
            try {
                // The CDN root (setting resources.cdn) ends with "/", so a path that starts with one
                // is appended without it.
                StringBuilder uri = new StringBuilder(CONFIG.get().getString("resources.cdn"));

                uri.append(StringUtils.removeStart(path, "/"));

                URL url = new URL(uri.toString());
                // The multi-argument URI constructor quotes characters that are illegal in a URI,
                // so a path "a b.json" is sent as "a%20b.json".
                URI uu = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url
                        .getRef());

                return Request.Get(uu.toString()).execute().handleResponse(response -> {
                    // Any status other than 200 gives an empty result, the same as an I/O failure.
                    if (response.getStatusLine().getStatusCode() != 200) {
                        return Optional.empty();
                    }
                    return Optional.of(EntityUtils.toByteArray(response.getEntity()));
                });

            } catch (IOException e) {
                LOGGER.error("Failed to download file: {}", path);
            }
            return Optional.empty();
        });
    }

    /**
     * Builds the etag path by prefixing the base name with a dot and adding ".eTag", so
     * "docs/guide.pdf" checks "docs/.guide.eTag" before the file itself.
     */
    public static Completable loadResourceFromS3(final String path, final String destination) {
        Objects.requireNonNull(path);
        Objects.requireNonNull(destination);

        String fileName = FilenameUtils.getBaseName(path);
        StringBuilder etag = new StringBuilder(FilenameUtils.getFullPath(path));
        etag.append(".");
        etag.append(fileName);
        etag.append(ETAG);

        return Completable.fromSingle(getFromS3(etag.toString())
                .subscribeOn(Schedulers.io())
                .<Optional<byte[]>>map(etagFromS3 -> {
                    // The local etag copy sits directly in destination, for example
                    // "destination/.guide.eTag", whatever folder the remote path had.
                    Path localEtagPath = Paths.get(destination, FilenameUtils.getName(etag.toString()));
                    // Without a remote etag, a previously saved local copy is used; if there is
                    // none, the empty result forces a download.
                    if (!etagFromS3.isPresent()) {
                        if (Files.exists(localEtagPath)) {
                            try {
                                return Optional.of(Files.readAllBytes(localEtagPath));
                            } catch (IOException e) {
                                return Optional.empty();
                            }
                        }
                        return Optional.empty();
                    }
                    // The remote etag is saved locally (hidden on Windows) and cached; a failed
                    // write is only logged and the etag is still used for the comparison.
                    try {
                        Files.createDirectories(Paths.get(destination));
                        Files.write(localEtagPath, etagFromS3.get());
                        CDN_CACHE.put(etag.toString(), etagFromS3.get());
                        if (OSUtils.isMicrosoft()) {
                            Files.setAttribute(localEtagPath, "dos:hidden", true);
                        }
                    } catch (IOException e) {
                        LOGGER.error("Failed to write etag file: {}", localEtagPath.toString());
                    }
                    return etagFromS3;
                }).doOnSuccess(etagFile -> {

                    String fileNameWithExtension = FilenameUtils.getName(path);
                    Path filePath = Paths.get(destination, fileNameWithExtension);

                    // Downloads when there is no etag or the hashes differ; the blocking call runs
                    // on the io thread this Single subscribed on. If the CDN lacks the file, any
                    // existing local copy is left unchanged.
                    if (etagFile.map(byts -> shouldDownload(byts, filePath)).orElse(true)) {
                        final Optional<byte[]> fileFromS3 = getFromS3(path).toBlocking().value();
                        Path dest = Paths.get(destination, fileNameWithExtension);
                        if (fileFromS3.isPresent()) {
                            try {
                                Files.createDirectories(Paths.get(destination));
                                Files.write(dest, fileFromS3.get());
                            } catch (IOException e) {
                                LOGGER.error("Failed to write file: {}", dest.toString());
                            }
                        }
                    }
                }));
    }

    /**
     * The etag bytes hold a serialized List whose first element is compared with the MD5 of the
     * local file. Returns false only on a match; a missing local file, unreadable data or a
     * rejected class gives true.
     */
    private static boolean shouldDownload(byte[] etag, Path file) {
        try (ByteArrayInputStream input = new ByteArrayInputStream(etag);
             ObjectInputStream stream = etagInputStream(input)) {
            @SuppressWarnings("unchecked")
            byte[] etagHash = ((List<byte[]>) stream.readObject()).get(0);
            byte[] f = Files.readAllBytes(file);
            byte[] fileHash = Hashing.md5().newHasher().putBytes(f).hash().asBytes();
            return !Arrays.equals(etagHash, fileHash);
        } catch (IOException | ClassNotFoundException ex) {
            LOGGER.warn(new StringBuilder("Failed to compute hashes: ").append(file.toString()).toString(), ex);
        }
        return true;
    }

    /**
     * Resolves only types whose innermost component is byte or Object, or java.util collection
     * classes; every other class and every proxy fails with InvalidClassException, which
     * shouldDownload treats as a reason to download.
     */
    private static ObjectInputStream etagInputStream(InputStream input) throws IOException {
        return new ObjectInputStream(input) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                Class<?> type = super.resolveClass(desc);
                Class<?> base = type;
                while (base.isArray()) {
                    base = base.getComponentType();
                }
                if (base == byte.class || base == Object.class) {
                    return type;
                }
                if (type.getName().startsWith("java.util.") && Collection.class.isAssignableFrom(type)) {
                    return type;
                }
                throw new InvalidClassException(desc.getName(), "Unexpected class in etag data");
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class in etag data");
            }
        };
    }

    /**
     * Returns the s3.root setting; Typesafe Config throws a ConfigException if that key is
     * missing.
     */
    public static String getS3Root() {
        Config config = CONFIG.get();
        return config == null ? "snapshot" : config.getString("s3.root");
    }
}
