package net.sollatro.drawsome.terminologies.unii;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.io.PathSupport;

/**
 * The file types the UNIIs parser can handle
 */
public enum UniiFileType {

    /**
     * The only file type. fromFileName compares against NAME_FILE_BASE_NAME rather than this
     * argument, so both strings must stay equal for NAME to be found.
     */
    NAME("UNIIs Names");

    // file name parts for easy re-use
    private static final String NAME_FILE_BASE_NAME = "UNIIs Names";
    private static final String FILE_EXTENSION = "txt";

    // the base file name without extension
    @Nonnull
    private final String fileBaseName;

    UniiFileType(@Nonnull String fileBaseName){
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
     * @return the name of the file without path component
     */
    @Nonnull
    public String getFileName(){
        // For example, NAME gives "UNIIs Names.txt".
        return fileBaseName + "." + FILE_EXTENSION;
    }

    /**
     * Determines the enumeration value for a given file name
     *
     * @param fileName the {@link String} containing a file name (or file name + path component) to match
     * against the value of {@link #getFileBaseName()} for each value in the enumeration
     *
     * @return the matching enumeration value or {@code null} if there is no match
     */
    @Nullable
    public static UniiFileType fromFileName(@Nullable String fileName){
        // The path component is dropped before comparing. The match uses String.equals, so it is
        // case-sensitive: "unii names" gives null.
        final String baseName = PathSupport.getBaseName(fileName);
        if(NAME_FILE_BASE_NAME.equals(baseName)){
            return NAME;
        }
        return null;
    }
}
