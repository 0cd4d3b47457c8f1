package net.sollatro.drawsome.terminologies.snomed;

import java.util.Arrays;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.io.PathSupport;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Defines the file types relevant to the packaging of SNOMED terminology supported by this library.
 */
public enum SnomedFileType {
    /**
     * The Descriptions file provides the details of a particular Description (or term) including
     * the text used for the term.
     */
    DESCRIPTION(SnomedFileType.DESCRIPTION_FILE_NAME_PREFIX, SnomedFileType.DESCRIPTION_BASE_FILE_NAME),

    /**
     * The Concepts file represents all unique concepts that have been historically
     * active in the SNOMED CT release. Details of the inactive concepts are provided with the
     * latest relevant information.
     */
    CONCEPT(SnomedFileType.CONCEPT_FILE_NAME_PREFIX, SnomedFileType.CONCEPT_BASE_FILE_NAME);

    /**
     * The prefix and base name differ in case and separators; fromFileName accepts either form,
     * compared ignoring case.
     */
    private static final String DESCRIPTION_FILE_NAME_PREFIX = "sct2_description_full-en_US1000124_";
    private static final String DESCRIPTION_BASE_FILE_NAME = "sct2_Description_Full-en";

    private static final String CONCEPT_FILE_NAME_PREFIX = "sct2_concept_full_US1000124_";
    private static final String CONCEPT_BASE_FILE_NAME = "sct2_Concept_Full-en";

    /**
     * Compared exactly against the extracted extension, without the dot.
     */
    private static final String FILE_EXTENSION = "txt";

    @Nonnull
    private final String fileNamePrefix;

    @Nonnull
    private final String fileBaseName;

    SnomedFileType(@Nonnull String fileNamePrefix, @Nonnull String fileBaseName) {

        this.fileNamePrefix = fileNamePrefix;
        this.fileBaseName = fileBaseName;
    }

    /**
     * @return The file name prefix, for example <code>sct2_concept_full_US1000124_</code>.
     */
    @Nonnull
    public String getFileNamePrefix() {
        return this.fileNamePrefix;
    }

    /**
     * @return The base file name, for example <code>sct2_Description_Full-en</code> or
     * <code>sct2_Concept_Full-en</code>.
     */
    @Nonnull
    public String getFileBaseName() {
        return this.fileBaseName;
    }

    /**
     * @return The dataset filename, without the prefix.
     */
    @Nonnull
    public String getFileName() {
        // For CONCEPT this yields "sct2_Concept_Full-en.txt"; the prefix is never part of it.
        final StringBuilder filename = new StringBuilder();
        filename.append(this.fileBaseName);
        filename.append(".");
        filename.append(FILE_EXTENSION);
        return filename.toString();
    }

    /**
     * Finds a SNOMED dataset given its filename. This method is lenient: it accepts filenames starting
     * with either the base name or the prefix, and ignores case differences in the name.
     *
     * @param fileName The filename; can be {@code null}.
     * @return The SNOMED file type represented by the {@code fileName}, if any; {@code null} otherwise.
     */
    @Nullable
    public static SnomedFileType fromFileName(@Nullable String fileName) {
        final String baseName = PathSupport.getBaseName(fileName);
        final String extension = PathSupport.getExtension(fileName);
        // The extension test is the same for every type, so a name not ending in "txt" yields
        // null. findFirst returns the earliest declared match; the two current names don't
        // overlap, so at most one type matches.
        return Arrays.stream(SnomedFileType.values())
                .filter(t -> Objects.equals(extension, FILE_EXTENSION))
                .filter(t -> isSnomedFile(t, baseName))
                .findFirst()
                .orElse(null);
    }

    private static boolean isSnomedFile(@Nonnull SnomedFileType fileType, @Nullable String filename) {
        // A missing base name never matches any type.
        if (filename == null) {
            return false;
        }
        // Both checks are prefix tests, so "sct2_concept_full_us1000124_20200301" matches CONCEPT
        // through its file name prefix.
        final boolean matchesFileName = StringSupport.startsWithIgnoreCase(filename, fileType.getFileBaseName());
        final boolean matchesPrefix = StringSupport.startsWithIgnoreCase(filename, fileType.getFileNamePrefix());
        return matchesFileName || matchesPrefix;
    }
}
