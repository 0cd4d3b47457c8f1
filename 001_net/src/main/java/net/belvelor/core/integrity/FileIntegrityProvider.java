/*
 * Reads a whole file and, when built with a public key, splits it into payload and signature and
 * returns the payload only if the signature checks out. Malformed content yields null rather than
 * an exception, while failure to read the file itself still throws IOException.
 */
package net.belvelor.core.integrity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;

/**
 * Reads files and checks that they were written as they are: without a key the content is returned as
 * it is; with a public key the file must hold a payload signed by {@link EncryptedFile#write}, and only
 * a payload whose signature holds is returned.
 */
public class FileIntegrityProvider {
    static final String ALGORITHM = "SHA256withRSA";

    private final PublicKey key;

    FileIntegrityProvider(PublicKey key) {
        this.key = key;
    }

    /**
     * @return the file's verified content, null when the signature does not hold
     */
    public byte[] verify(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // Without a key the bytes come back as read, with no parsing or check.
        if (key == null) {
            return bytes;
        }
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            // A negative length throws NegativeArraySizeException, and one longer than the data
            // leaves readFully at end of stream; both are caught below and give null.
            byte[] payload = new byte[in.readInt()];
            in.readFully(payload);
            byte[] signed = new byte[in.readInt()];
            in.readFully(signed);
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initVerify(key);
            signature.update(payload);
            return signature.verify(signed) ? payload : null;
        } catch (GeneralSecurityException | IOException | NegativeArraySizeException e) {
            return null;
        }
    }

    /**
     * @return the DER bytes of a key given as DER, as Base64 or as PEM
     */
    static byte[] toDer(byte[] key) {
        // Strips PEM header and footer lines and all whitespace; if only Base64 characters remain
        // the text is decoded, otherwise the original bytes are taken as DER.
        String text = new String(key, StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return text.matches("[A-Za-z0-9+/=]+") ? Base64.getDecoder().decode(text) : key;
    }
}
