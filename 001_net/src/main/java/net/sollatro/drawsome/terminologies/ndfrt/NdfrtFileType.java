package net.sollatro.drawsome.terminologies.ndfrt;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.io.PathSupport;

/**
 * The type of file in the NDF-RT terminology file set that is uses for a
 * specific purpose. Each file is associated with a unique file base name and
 * common file extension that can be used to identify the file contents based on
 * the corresponding file name.
 */
public enum NdfrtFileType {

    /**
     * The type of NDF-RT file that provides unique information about each
     * NDF-RT term in the NDF-RT terminology.
     */
    TERM("NDF-RT");

    /** The unique NDF-RT term file base name that identifies the NDF-RT term file in the NDF-RT terminology file set. */
    private static final String TERM_FILE_BASE_NAME = "NDF-RT";

    /** The common file extension for all NDF-RT terminology files. */
    private static final String FILE_EXTENSION = "txt";

    /** The unique base name that identifies a specific file in the NDF-RT terminology file set that is used for a certain purpose. */
    @Nonnull
    private final String fileBaseName;

    /**
     * Instantiates a constant associated with the provided unique file base
     * name.
     * 
     * @param fileBaseName The unique base name that identifies a specific file
     *            in the NDF-RT terminology file set that is used for a certain
     *            purpose.
     */
    NdfrtFileType(@Nonnull String fileBaseName) {
        this.fileBaseName = fileBaseName;
    }

    /**
     * Gets the unique base name that identifies a specific file in the NDF-RT
     * terminology file set that is used for a certain purpose.
     * 
     * @return A unique base name that identifies a specific file in the NDF-RT
     *         terminology file set that is used for a certain purpose. The
     *         return value can be either <code>NDF-RT</code>.
     */
    @Nonnull
    public String getFileBaseName() {
        return fileBaseName;
    }

    /**
     * Gets the full name of the NDF-RT terminology file that is used for this
     * purpose.
     * 
     * @return The full name of the NDF-RT terminology file that is used for
     *         this purpose. The return value can be either
     *         <code>NDF-RT.txt</code>.
     */
    @Nonnull
    public String getFileName() {
        // TERM gives "NDF-RT" + "." + "txt" = "NDF-RT.txt". This must stay equal to the name built
        // from TERM_FILE_BASE_NAME.
        return fileBaseName + "." + FILE_EXTENSION;
    }

    /**
     * Gets the type of NDF-RT terminology file that is used for this purpose
     * based on the provided NDF-RT terminology file name.
     * 
     * @param fileName The name of the file to check, with or without its full
     *            path. Example: <code>NDF-RT.txt</code> or
     *            <code>C:\MedDRA Files\NDF-RT.txt</code>.
     * @return The type of NDF-RT file corresponding to the provided file name or
     *         <code>null</code> if the file name does not represent any known
     *         NDF-RT file type.
     */
    @Nullable
    public static NdfrtFileType fromFileName(@Nonnull String fileName) {
        // Only the base name returned by PathSupport takes part in the match.
        String baseName = PathSupport.getBaseName(fileName);

        // The constant is the receiver of equals, so a null base name returns null instead of
        // throwing. The comparison is case-sensitive.
        if (TERM_FILE_BASE_NAME.equals(baseName)) {
            return TERM;
        }

        // Null means the name belongs to no known NDF-RT file.
        return null;
    }
}
