/*
 * Finds the expiry date for this install from a signed app.data file, falling back to AboutUtils'
 * build stamp. writeExpirationDate fetches a key from S3 and writes the current time into that
 * file as a yyMMdd_HHmm stamp. readExpirationDate verifies the file with the cli_key.pub key and
 * counts the expiry from that stamp. The file's folder comes from the shared Config, which
 * withConfig can extend.
 */
package net.belvelor.utils;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.io.File;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import net.belvelor.core.exceptions.BootstrapException;
import net.belvelor.core.integrity.EncryptedFile;
import net.belvelor.core.integrity.FileIntegrityProvider;
import net.belvelor.core.integrity.FileIntegrityProviderBuilder;
import net.belvelor.core.utils.jar.JarUtils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Completable;

public final class ExpirationUtils {
    private static final String ENGINE_FOLDER = "engine.folder";
    private static final String KEY_FILE = "/keys/cli_key";
    private static final Logger LOGGER = LoggerFactory.getLogger(ExpirationUtils.class);
    private static final AtomicReference<Config> CONFIG = new AtomicReference<>(ConfigFactory.load());

    private ExpirationUtils() {
    }

    /**
     * New values win and earlier ones remain as fallback, so repeated calls layer settings; a null
     * config is ignored.
     */
    public static void withConfig(Config config) {
        if (config == null) {
            return;
        }
        if (CONFIG.get() != null) {
            CONFIG.set(config.withFallback(CONFIG.get()));
        } else {
            CONFIG.set(config);
        }
    }

    public static Date readExpirationDate() {
        File appFile = getAppFile();
        try {
            if (!appFile.exists()) {
                return AboutUtils.getExpirationDateAsDate();
            }
            FileIntegrityProvider provider = FileIntegrityProviderBuilder
                    .builder()
                    .withKey("cli_key.pub")
                    .build();
            // A null result is handled like a missing file, so the expiry is counted from the
            // build stamp instead.
            byte[] data = provider.verify(appFile);
            if (data == null) {
                LOGGER.warn("Failed to verify expiration date from file {}", appFile.getAbsolutePath());
                return AboutUtils.getExpirationDateAsDate();
            }
            return AboutUtils.getExpirationDateAsDate(StringUtils.toEncodedString(data, Charset.defaultCharset()));
        } catch (Exception e) {
            try {
                return AboutUtils.getExpirationDateAsDate();
            } catch(ParseException parseException){
                throw new BootstrapException(String.format("File integrity check failed for file %s", appFile.getAbsolutePath()), parseException);
            }
        }
    }

    static Completable writeExpirationDate() {
        return S3Loader.getFromS3(KEY_FILE)
                .doOnSuccess(key -> key.ifPresent(byts -> {
                    File appFile = getAppFile();
                    EncryptedFile.write(appFile, AboutUtils.formatDate(new Date()), byts);
                })).toCompletable();
    }

    private static File getAppFile() {
        if (CONFIG.get().hasPath(ENGINE_FOLDER)) {
            return new File(CONFIG.get().getString(ENGINE_FOLDER), "app.data");
        } else {
            return new File(JarUtils.getAppPath(ExpirationUtils.class), "app.data");
        }
    }
}
