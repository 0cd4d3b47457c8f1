/*
 * Signs a UTF-8 string with an RSA private key and writes payload and signature as two
 * length-prefixed blocks into one file, the layout FileIntegrityProvider.verify reads back. Key
 * text goes through the same toDer conversion and the same algorithm constant the verifier uses,
 * so both sides stay in step.
 */
package net.belvelor.core.integrity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Writes a payload signed with a private key, in the form {@link FileIntegrityProvider} verifies: length
 * and bytes of the payload, then length and bytes of the signature.
 */
public final class EncryptedFile {

    private EncryptedFile() {
    }

    /**
     * @param file target file
     * @param data payload
     * @param key  PKCS#8 RSA private key (DER or Base64)
     */
    public static void write(File file, String data, byte[] key) {
        try {
            byte[] der = FileIntegrityProvider.toDer(key);
            byte[] payload = data.getBytes(StandardCharsets.UTF_8);
            Signature signature = Signature.getInstance(FileIntegrityProvider.ALGORITHM);
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der)));
            signature.update(payload);
            byte[] signed = signature.sign();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DataOutputStream out = new DataOutputStream(bytes)) {
                // DataOutputStream writes each length as four big-endian bytes, matching readInt
                // on the reading side; a 3-byte payload with the 256-byte signature of a 2048-bit
                // key makes 4+3+4+256 = 267 bytes.
                out.writeInt(payload.length);
                out.write(payload);
                out.writeInt(signed.length);
                out.write(signed);
            }
            Files.write(file.toPath(), bytes.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // Bad Base64 key text raises IllegalArgumentException, which joins key and signing
            // failures here.
            throw new IllegalStateException("Failed to sign " + file, e);
        }
    }
}
