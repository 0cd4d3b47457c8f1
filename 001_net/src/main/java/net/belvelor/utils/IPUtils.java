/*
 * Looks up this host's public IP by fetching a ping URL chosen by the config prefix. The answer is
 * kept for 60 minutes after it is stored, in a cache shared by all instances.
 */
package net.belvelor.utils;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.typesafe.config.Config;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.fluent.Request;

public class IPUtils {

    private static final String UNKNOWN_IP = "Unknown";
    private static final String PUBLIC_IP = "PUBLIC_IP";
    private static final Cache<String, String> CACHE = CacheBuilder.newBuilder()
            .expireAfterWrite(60, TimeUnit.MINUTES).build();
    private final Config config;

    public IPUtils(Config config) {
        this.config = config;
    }

    public String getIp() {
        String ip = CACHE.getIfPresent(PUBLIC_IP);
        if (ip != null) {
            return ip;
        }
        try {
            String prefix = PrefixUtils.getPrefix(config);
            String url;
            // Test prefixes read ping.test.url; all others read ping.url.
            if (PrefixUtils.isTestPrefix(prefix)) {
                url = config.getString("ping.test.url");
            } else {
                url = config.getString("ping.url");
            }
            return Request.Get(url).execute().handleResponse(response -> {
               if (response.getStatusLine().getStatusCode() != 200) {
                   // Non-200 replies and I/O errors return "Unknown" without caching it, so the
                   // next call asks again.
                   return UNKNOWN_IP;
               }
               try (InputStream stream = response.getEntity().getContent()) {
                   // The whole body is taken as the address, untrimmed, and one cache key serves
                   // every instance regardless of its config.
                   String address = IOUtils.toString(stream, StandardCharsets.UTF_8);
                   CACHE.put(PUBLIC_IP, address);
                   return address;
               }
            });
        } catch (IOException e) {
            return UNKNOWN_IP;
        }
    }
}
