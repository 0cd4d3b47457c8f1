package net.sollatro.drawsome.terminologies.medrt;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.io.PathSupport;

/**
 * The type of file in the MED-RT terminology file set that is uses for a
 * specific purpose. Each file is associated with a unique file base name and
 * common file extension that can be used to identify the file contents based on
 * the corresponding file name.
 */
public enum MedrtFileType {

    /**
     * The type of MED-RT file that provides unique information about each MED-RT
     * term in the MED-RT terminology.
     */
    TERM("MED-RT");

    /** The unique MED-RT term file base name that identifies the MED-RT term file in the MED-RT terminology file set. */
    private static final String TERM_FILE_BASE_NAME = "MED-RT";

    /** The common file extension for all MED-RT terminology files. */
    private static final String FILE_EXTENSION = "txt";

    /** The unique base name that identifies a specific file in the MED-RT terminology file set that is used for a certain purpose. */
    @Nonnull
    private final String fileBaseName;

    /**
     * Instantiates a constant associated with the provided unique file base
     * name.
     * 
     * @param fileBaseName The unique base name that identifies a specific file
     *            in the MED-RT terminology file set that is used for a certain
     *            purpose.
     */
    MedrtFileType(@Nonnull String fileBaseName) {
        // TERM passes the same literal as TERM_FILE_BASE_NAME. The two must stay equal, or
        // fromFileName will stop recognizing the name that getFileName produces.
        this.fileBaseName = fileBaseName;
    }

    /**
     * Gets the unique base name that identifies a specific file in the MED-RT
     * terminology file set that is used for a certain purpose.
     * 
     * @return A unique base name that identifies a specific file in the MED-RT
     *         terminology file set that is used for a certain purpose. The
     *         return value can be either <code>MED-RT</code>.
     */
    @Nonnull
    public String getFileBaseName() {
        return fileBaseName;
    }

    /**
     * Gets the full name of the MED-RT terminology file that is used for this
     * purpose.
     * 
     * @return The full name of the MED-RT terminology file that is used for
     *         this purpose. The return value can be either
     *         <code>MED-RT.txt</code>.
     */
    @Nonnull
    public String getFileName() {
        // The extension is appended here rather than stored, so TERM gives "MED-RT" + "." + "txt"
        // = "MED-RT.txt". Readers use this as their expected file name.
        return fileBaseName + "." + FILE_EXTENSION;
    }

    /**
     * Gets the type of MED-RT terminology file that is used for this purpose
     * based on the provided MED-RT terminology file name.
     * 
     * @param fileName The name of the file to check, with or without its full
     *            path. Example: <code>MED-RT.txt</code> or
     *            <code>C:\MedDRA Files\MED-RT.txt</code>.
     * @return The type of MED-RT file corresponding to the provided file name or
     *         <code>null</code> if the file name does not represent any known
     *         MED-RT file type.
     */
    @Nullable
    public static MedrtFileType fromFileName(@Nullable String fileName) {
        // Only the base name returned by PathSupport takes part in the match, so any directory
        // part of the path is not compared.
        String baseName = PathSupport.getBaseName(fileName);

        // The constant is the receiver of equals, so a null base name falls through to the null
        // result instead of throwing. The match is case-sensitive: "med-rt" is not recognized.
        if (TERM_FILE_BASE_NAME.equals(baseName)) {
            return TERM;
        }

        // Null means the name belongs to no known MED-RT file. Callers must check for it.
        return null;
    }
}
