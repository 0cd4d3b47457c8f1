package net.sollatro.drawsome.terminologies.loinc;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.io.PathSupport;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * A type of <i>Logical Observation Identifiers, Names and Codes (LOINC)</i> file.
 */
public enum LoincFileType
{
    /**
     * The LOINC term file containing the terms/codes.
     */
    TERM(LoincFileType.TERM_FILE_BASE_NAME);

    /**
     * The enum constant names these by qualified name because they are declared after it.
     */
    private static final String TERM_FILE_BASE_NAME = "Loinc";
    private static final String FILE_EXTENSION = "csv";

    @Nonnull
    private final String fileBaseName;

    LoincFileType(@Nonnull String fileBaseName)
    {
        this.fileBaseName = fileBaseName;
    }

    /**
     * Gets the base name of the file.
     * @return the base name of the file, e.g. <code>Loinc</code> without extension.
     */
    @Nonnull
    public String getFileBaseName()
    {
        return this.fileBaseName;
    }

    /**
     * Gets the name of the .csv file.
     * @return the name of the .csv file, which is the base file name concatenated with ".csv",
     *         e.g. <code>Loinc.csv</code>.
     */
    @Nonnull
    public String getFileName()
    {
        // For example, "Loinc" + "." + "csv" gives "Loinc.csv".
        return this.fileBaseName + "." + FILE_EXTENSION;
    }

    /**
     * Parses the file name to determine the LOINC file type.
     * @param fileName the file name, which could be a file path.
     * @return the LOINC file type with its file base name matching the file name;
     *         <code>null</code>, if the file type is undetermined.
     */
    @Nullable
    public static LoincFileType fromFileName(@Nullable String fileName)
    {
        // Only the base name is compared, and case is ignored. Any name that does not match gives
        // null rather than an exception.
        String baseName = PathSupport.getBaseName(fileName);
        return StringSupport.equalsIgnoreCase(TERM.getFileBaseName(), baseName) ? TERM : null;
    }
}
