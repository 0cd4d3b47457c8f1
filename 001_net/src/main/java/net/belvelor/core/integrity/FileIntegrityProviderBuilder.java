/*
 * Turns an optional classpath resource name into a FileIntegrityProvider: no name gives a provider
 * that checks nothing, a name gives one holding the RSA public key read from that resource.
 */
package net.belvelor.core.integrity;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

/**
 * Builds a {@link FileIntegrityProvider}, with the public key of a classpath resource or without key.
 */
public final class FileIntegrityProviderBuilder {
    private String keyResource;

    private FileIntegrityProviderBuilder() {
    }

    public static FileIntegrityProviderBuilder builder() {
        return new FileIntegrityProviderBuilder();
    }

    /**
     * @param keyResource classpath resource holding an X.509 RSA public key (DER or Base64)
     */
    public FileIntegrityProviderBuilder withKey(String keyResource) {
        this.keyResource = keyResource;
        return this;
    }

    /**
     * @throws IllegalStateException when the key resource is missing or unreadable
     */
    public FileIntegrityProvider build() {
        if (keyResource == null) {
            return new FileIntegrityProvider(null);
        }
        // A leading slash makes getResourceAsStream search from the classpath root instead of this
        // class's package, so "keys/pub.der" and "/keys/pub.der" find the same resource.
        String path = keyResource.startsWith("/") ? keyResource : "/" + keyResource;
        try (InputStream in = FileIntegrityProviderBuilder.class.getResourceAsStream(path)) {
            if (in == null) {
                // Thrown inside the try but not among the caught types, so it leaves with this
                // message unchanged.
                throw new IllegalStateException("No key " + keyResource);
            }
            // PEM or Base64 text is turned into DER the same way the signing side does.
            byte[] der = FileIntegrityProvider.toDer(in.readAllBytes());
            return new FileIntegrityProvider(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der)));
        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalStateException("Unreadable key " + keyResource, e);
        }
    }
}
