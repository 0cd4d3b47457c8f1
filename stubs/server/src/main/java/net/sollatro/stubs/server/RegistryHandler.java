package net.sollatro.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the clinical trials registry's search, as the miner (org.ixrovo.clinicaltrialsminer) calls it:
 * GET ...?term=words&amp;studyxml=true (expert search) or ...?cond=words&amp;intr=words&amp;studyxml=true (advanced
 * search) answers a zip of the study XML files in the data folder's registry/ folder whose text holds every
 * word and every "quoted phrase" of the query (case-insensitive); a query that matches none gives an empty zip.
 */
public class RegistryHandler implements HttpHandler {

    private static final Pattern PHRASE_OR_WORD = Pattern.compile("\"([^\"]*)\"|\\S+");

    private final Path studies;

    public RegistryHandler(File dataDir) {
        this.studies = dataDir.toPath().resolve("registry");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            List<String> terms = new ArrayList<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length > 1 && !"studyxml".equals(kv[0])) {
                    Matcher term = PHRASE_OR_WORD.matcher(URLDecoder.decode(kv[1], StandardCharsets.UTF_8).toLowerCase(Locale.ROOT));
                    while (term.find()) {
                        terms.add(term.group(1) != null ? term.group(1) : term.group());
                    }
                }
            }
            List<Path> files;
            try (Stream<Path> list = Files.list(studies)) {
                files = list.filter(f -> f.toString().endsWith(".xml")).sorted().collect(Collectors.toList());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (Path file : files) {
                    String text = Files.readString(file).replaceAll("<[^>]*>", " ").toLowerCase(Locale.ROOT);
                    if (terms.stream().allMatch(text::contains)) {
                        zip.putNextEntry(new ZipEntry(file.getFileName().toString()));
                        zip.write(Files.readAllBytes(file));
                        zip.closeEntry();
                    }
                }
            }
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            exchange.sendResponseHeaders(200, bytes.size());
            try (OutputStream out = exchange.getResponseBody()) {
                bytes.writeTo(out);
            }
        }
    }
}
