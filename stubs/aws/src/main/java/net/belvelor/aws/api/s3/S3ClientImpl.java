package net.belvelor.aws.api.s3;

import com.typesafe.config.Config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import net.belvelor.aws.api.model.BucketObject;
import net.belvelor.core.events.EventListener;
import net.belvelor.core.integrity.ETagFile;

import rx.Observable;

/**
 * Stand-in for the maker's AWS wrapper (see stubs/aws/pom.xml): the bucket client. Talks plain HTTP to
 * the local stand-in server (stubs/server) at the setting {@code aws.s3.endpoint}: an object is
 * {@code <endpoint>/<bucket>/<key>}, a listing is a GET of {@code <endpoint>/<bucket>/?prefix=...} that
 * answers one "size md5 key" line per object.
 */
public final class S3ClientImpl implements S3Client {

    private static final String ENDPOINT = "aws.s3.endpoint";
    private static final String INSTALLATION_PREFIX = "s3.root";
    private static final S3ClientImpl INSTANCE = new S3ClientImpl();
    private static final AtomicReference<Config> CONFIG = new AtomicReference<>();

    private final Map<String, EventListener<ErrorEvent>> listeners = new ConcurrentHashMap<>();
    private volatile HttpClient http = newClient();

    private S3ClientImpl() {
    }

    public static void withConfig(Config config) {
        CONFIG.set(config);
    }

    public static S3Client getInstance() {
        return INSTANCE;
    }

    @Override
    public S3Client registerErrorListener(String name, EventListener<ErrorEvent> listener) {
        listeners.put(name, listener);
        return this;
    }

    @Override
    public Observable<Boolean> healthCheck(String bucket) {
        return Observable.fromCallable(() -> get(bucket + "/").statusCode() == 200);
    }

    @Override
    public void restart() {
        http = newClient();
    }

    @Override
    public Observable<BucketObject> list(ListRequest request) {
        return Observable.fromCallable(() -> {
            String prefix = request.getPrefix();
            if (request.isUseInstallationPrefix() && CONFIG.get() != null && CONFIG.get().hasPath(INSTALLATION_PREFIX)) {
                prefix = CONFIG.get().getString(INSTALLATION_PREFIX) + "/" + prefix;
            }
            prefix = prefix.replaceFirst("^/+", "");
            HttpResponse<byte[]> response = get(request.getBucket() + "/?prefix=" + URLEncoder.encode(prefix, StandardCharsets.UTF_8));
            if (response.statusCode() != 200) {
                return new String[0];
            }
            return new String(response.body(), StandardCharsets.UTF_8).split("\n");
        }).flatMap(Observable::from)
                .filter(line -> !line.isEmpty())
                .map(line -> {
                    String[] parts = line.split(" ", 3);
                    ETagFile eTag = request.isDownloadEtag() ? new ETagFile(parts[1]) : null;
                    return new BucketObject(request.getBucket(), parts[2], Long.parseLong(parts[0]), eTag);
                })
                .filter(object -> request.getPredicate().test(object))
                .doOnError(this::tellError);
    }

    @Override
    public Observable<InputStream> download(BucketObject object) {
        return Observable.<InputStream>fromCallable(() -> {
            HttpResponse<byte[]> response = get(object.getBucket() + "/" + object.getName());
            if (response.statusCode() != 200) {
                throw new IOException("Not found: " + object);
            }
            return new ByteArrayInputStream(response.body());
        }).doOnError(this::tellError);
    }

    private HttpResponse<byte[]> get(String path) throws IOException, InterruptedException {
        String endpoint = CONFIG.get() == null ? null : CONFIG.get().getString(ENDPOINT);
        if (endpoint == null) {
            throw new IllegalStateException("No " + ENDPOINT + " set");
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(endpoint.replaceFirst("/+$", "") + "/" + path))
                .timeout(Duration.ofSeconds(30)).GET().build();
        try {
            return http.send(request, HttpResponse.BodyHandlers.ofByteArray());
        } catch (ConnectException e) {
            // Reported as the root cause, as a socket connect reports it (the JDK client chains an
            // internal cause below it).
            throw new ConnectException("Connection refused: " + request.uri());
        }
    }

    private void tellError(Throwable e) {
        ErrorEvent event = new ErrorEvent(e);
        listeners.values().forEach(listener -> listener.onEvent(event));
    }

    private static HttpClient newClient() {
        return HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    }
}
