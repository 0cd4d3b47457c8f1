package net.sollatro.drawsome.terminologies.whodd.b3;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.io.PathSupport;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * The file types the WHO Drug Dictionary parser can handle
 */
public enum WhoddB3FileType {

    /**
     * fromFileName matches base names ignoring case and takes the first hit in declaration order.
     * Each base name must therefore stay distinct from the others, ignoring case.
     */
    DRUG_DICTIONARY("DD"),
    ATC_CLASSIFICATION("DDA"),
    INGREDIENTS("ING"),
    DRUG_REFERENCE("DDSOURCE"),
    MANUFACTURER("MAN"),
    COUNTRY("CCODE"),
    ATC_TEXT("INA"),
    SUBSTANCE("BNA"),
    VERSION("Version");

    // file name parts for easy re-use
    private static final String DRUG_DICTIONARY_FILE_BASE_NAME = "DD";
    private static final String ATC_CLASSIFICATION_FILE_BASE_NAME = "DDA";
    private static final String INGREDIENTS_FILE_BASE_NAME = "ING";
    private static final String DRUG_REFERENCE_FILE_BASE_NAME = "DDSOURCE";
    private static final String MANUFACTURER_FILE_BASE_NAME = "MAN";
    private static final String COUNTRY_FILE_BASE_NAME = "CCODE";
    private static final String ATC_TEXT_FILE_BASE_NAME = "INA";
    private static final String SUBSTANCE_FILE_BASE_NAME = "BNA";
    private static final String VERSION_FILE_BASE_NAME = "Version";
    /**
     * Current files use the csv extension and legacy files use txt. getFileName chooses between
     * them by its flag.
     */
    public static final String FILE_EXTENSION = "csv";
    public static final String FILE_EXTENSION_LEGACY = "txt";

    // the base file name without extension
    @Nonnull
    private final String fileBaseName;

    WhoddB3FileType(@Nonnull String fileBaseName){
        this.fileBaseName = fileBaseName;
    }

    /**
     * @return the base name of the file (excluding file extension)
     */
    @Nonnull
    public String getFileBaseName(){
        return fileBaseName;
    }

    /**
     * @param isLegacy true if lookup should be performed for legacy file, false for non-legacy
     * @return the name of the file without path component
     */
    @Nonnull
    public String getFileName(boolean isLegacy){
        // For example, DRUG_REFERENCE gives "DDSOURCE.csv", or "DDSOURCE.txt" when isLegacy is
        // true.
        return fileBaseName + "." + (isLegacy ? FILE_EXTENSION_LEGACY : FILE_EXTENSION);
    }

    /**
     * Determines the enumeration value for a given file name
     *
     * @param fileName the {@link String} containing a file name (or file name + path component) to match
     * case-insensitively against the value of {@link #getFileBaseName()} for each value in the enumeration
     *
     * @return the matching enumeration value or {@code null} if there is no match
     */
    @Nullable
    public static WhoddB3FileType fromFileName(@Nullable String fileName){
        // The path component is dropped, then the name is compared without regard to case, so
        // "version" gives VERSION. An unknown name or null gives null.
        final String baseName = PathSupport.getBaseName(fileName);
        return Arrays.stream(WhoddB3FileType.values())
                     .filter(t -> StringSupport.equalsIgnoreCase(t.getFileBaseName(), baseName))
                     .findFirst()
                     .orElse(null);
    }
}
