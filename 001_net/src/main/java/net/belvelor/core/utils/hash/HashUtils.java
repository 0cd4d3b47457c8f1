/*
 * Writes and checks per-file MD5 records kept beside each file. writeChecksum serializes a
 * one-element list holding the digest into the hidden companion file that toETagFile names.
 * checkFileIntegrity reads that file back through a FileIntegrityProvider and compares it with a
 * fresh digest. getDocumentFileFromDir picks the file a folder stands for.
 */
package net.belvelor.core.utils.hash;

import com.google.common.hash.Hashing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.belvelor.core.integrity.FileIntegrityProvider;

import org.apache.commons.io.FilenameUtils;

/**
 * eTag files: beside each file "x/name.ext" a hidden "x/.name.eTag" holds a serialized list whose first
 * element is the MD5 of the file (the form the bucket's eTag files have).
 */
public final class HashUtils {
    private static final String ETAG = ".eTag";

    private HashUtils() {
    }

    public static File toETagFile(File file) {
        // Example: "lib/engine.jar" maps to "lib/.engine.eTag". The extension is dropped, so
        // "engine.jar" and "engine.pom" share one eTag file. The absolute form gives a parent even
        // for a bare name.
        return new File(file.getAbsoluteFile().getParentFile(), "." + FilenameUtils.getBaseName(file.getName()) + ETAG);
    }

    /**
     * Writes the eTag of each visible regular file.
     *
     * @return number of eTags written
     */
    public static int writeChecksum(File[] files) throws IOException {
        int count = 0;
        for (File file : files) {
            // Folders and dot files are skipped, eTag files included, so no eTag is ever written
            // for an eTag.
            if (file.isFile() && !file.getName().startsWith(".")) {
                ArrayList<byte[]> etag = new ArrayList<>();
                etag.add(md5(file));
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                    out.writeObject(etag);
                }
                // An existing eTag file is overwritten.
                Files.write(toETagFile(file).toPath(), bytes.toByteArray());
                count++;
            }
        }
        return count;
    }

    /**
     * @return the file itself, or for a folder its first visible file by name (the folder when it has none)
     */
    public static File getDocumentFileFromDir(File dir) {
        if (!dir.isDirectory()) {
            return dir;
        }
        // listFiles gives null when the folder cannot be read. That case and an empty folder both
        // return the folder itself.
        File[] files = dir.listFiles(f -> f.isFile() && !f.getName().startsWith("."));
        if (files == null || files.length == 0) {
            return dir;
        }
        // Files sort by path, so the lowest visible name wins: between "b.jar" and "a.txt" it is
        // "a.txt".
        Arrays.sort(files);
        return files[0];
    }

    /**
     * @return whether the file's eTag, read through the provider, holds the file's MD5
     */
    public static boolean checkFileIntegrity(File file, FileIntegrityProvider provider) {
        File etagFile = toETagFile(file);
        // A missing file or eTag counts as failed without asking the provider.
        if (!file.isFile() || !etagFile.isFile()) {
            return false;
        }
        try {
            byte[] etag = provider.verify(etagFile);
            // A null from the provider is treated as a failed check.
            if (etag == null) {
                return false;
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(etag))) {
                Object value = in.readObject();
                // Only a non-empty list whose first element equals the current MD5 passes; any
                // later elements are ignored.
                return value instanceof List && !((List<?>) value).isEmpty()
                        && ((List<?>) value).get(0) instanceof byte[]
                        && Arrays.equals((byte[]) ((List<?>) value).get(0), md5(file));
            }
        } catch (IOException | ClassNotFoundException e) {
            // Read and deserialization errors count as failure rather than propagating.
            return false;
        }
    }

    private static byte[] md5(File file) throws IOException {
        // Reads the whole file into memory before hashing; the digest is 16 bytes.
        return Hashing.md5().hashBytes(Files.readAllBytes(file.toPath())).asBytes();
    }
}
