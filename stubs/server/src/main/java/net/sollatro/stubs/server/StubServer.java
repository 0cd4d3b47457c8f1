package net.sollatro.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the web services the program calls: the resources CDN and the S3 bucket (files of the data
 * folder, served by path), the upload endpoints (metrics, analytics: every POST is kept in the received
 * folder) and whatever other handlers register below. Listens on 127.0.0.1 only.
 * <p>
 * GET of a file gives its bytes; GET of a folder lists the files under it, one "size md5 path" line each
 * (paths relative to that folder, "/" separated, narrowed by the query parameter prefix); anything else
 * is not found, and so is /keys/cli_key (no signing key is served). GET of an IP-ping path (".../ping",
 * e.g. /test/ping) gives the caller's address as plain text, the address the request came from.
 * <p>
 * Usage: {@code java -cp ... net.sollatro.stubs.server.StubServer <port|0> <dataDir> [receivedDir]}
 */
public class StubServer {

    private final Path dataDir;
    private final Path receivedDir;
    private final AtomicInteger received = new AtomicInteger();
    private HttpServer server;

    public StubServer(File dataDir, File receivedDir) {
        this.dataDir = dataDir.toPath().toAbsolutePath().normalize();
        this.receivedDir = receivedDir == null ? null : receivedDir.toPath().toAbsolutePath();
    }

    /**
     * Starts listening on 127.0.0.1.
     *
     * @param port port, 0 for a free one
     * @return the port it listens on
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        // Other services: one createContext line each, e.g. server.createContext("/path", new SomeHandler(dataDir.toFile()));
        server.createContext("/ct2/results", new RegistryHandler(dataDir.toFile()));
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod()) || "PUT".equalsIgnoreCase(exchange.getRequestMethod())) {
                keep(path, exchange.getRequestBody());
                send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.endsWith("/ping")) {
                send(exchange, 200, exchange.getRemoteAddress().getAddress().getHostAddress().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Path file = dataDir.resolve(path.replaceFirst("^/+", "")).normalize();
            if (!file.startsWith(dataDir) || path.replaceAll("/+", "/").endsWith("/keys/cli_key")) {
                send(exchange, 404, new byte[0]);
            } else if (Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file));
            } else if (Files.isDirectory(file)) {
                send(exchange, 200, list(file, query(exchange, "prefix")).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, new byte[0]);
            }
        }
    }

    private static String list(Path dir, String prefix) throws IOException {
        try (Stream<Path> files = Files.walk(dir)) {
            return files.filter(Files::isRegularFile)
                    .filter(f -> !f.getFileName().toString().startsWith("."))
                    .filter(f -> prefix == null || relative(dir, f).startsWith(prefix))
                    .map(f -> f.toFile().length() + " " + md5(f) + " " + relative(dir, f))
                    .sorted()
                    .collect(Collectors.joining("\n"));
        }
    }

    private static String relative(Path dir, Path file) {
        return dir.relativize(file).toString().replace(File.separatorChar, '/');
    }

    private static String md5(Path file) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file)));
        } catch (IOException | NoSuchAlgorithmException e) {
            return "-";
        }
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(name)) {
                    return kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
                }
            }
        }
        return null;
    }

    private void keep(String path, InputStream body) throws IOException {
        byte[] bytes = body.readAllBytes();
        if (receivedDir != null) {
            Files.createDirectories(receivedDir);
            String name = String.format("%04d%s", received.incrementAndGet(), path.replaceAll("[^A-Za-z0-9._-]", "_"));
            Files.write(receivedDir.resolve(name), bytes);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("Usage: StubServer <port|0> <dataDir> [receivedDir]");
            System.exit(2);
        }
        StubServer stub = new StubServer(new File(args[1]), args.length > 2 ? new File(args[2]) : null);
        System.out.println(stub.start(Integer.parseInt(args[0])));
    }
}
