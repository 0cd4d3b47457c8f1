package net.sollatro.drawsome.io;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

import org.apache.commons.io.FilenameUtils;

/**
 * Provides methods for working with paths.
 */
public final class PathSupport {
    
    /**
     * Holds static methods only and is never instantiated.
     */
    private PathSupport() {
        // Do nothing
    }
    
    /**
     * Returns the path of the specified string.
     * <p/>
     * If the specified string is invalid or blank, this method returns null.
     *
     * @param pathString The path string.
     * @return The path of the specified string. If the specified string is invalid or blank, this method returns
     * null.
     */
    @Nullable
    public static Path getPathOrNull(@Nullable String pathString) {
        // Blank strings return null here instead of being handed to Paths.get.
        if (StringSupport.isBlank(pathString)) {
            return null;
        }
        
        // noinspection Var
        Path path;
        
        try {
            // Whether a string is valid depends on the default file system, so the same string can
            // be accepted on one platform and rejected on another.
            path = Paths.get(pathString);
        }
        catch (InvalidPathException exception) {
            // Specified string is not a valid path
            return null;
        }
        
        return path;
    }
    
    /**
     * Finds the common ancestor of two paths, if any.
     * <p/>
     * The first path and each of its parents are checked in turn; the first one that the second path starts with is
     * returned.
     *
     * @param left  A path.
     * @param right Another path.
     * @return The common ancestor of the two specified paths, if any. If not, or if either path is null, this method
     * returns null.
     */
    @Nullable
    public static Path findCommonParent(@Nullable Path left, @Nullable Path right) {
        if ((left == null) || (right == null)) {
            return null;
        }
        
        // noinspection Var
        Path commonPath = left;
        
        // Path.startsWith compares whole name elements, not characters, so "/a/bc" does not start
        // with "/a/b". Walking up from /a/b/c against /a/b/d tries /a/b/c, then /a/b, and returns
        // /a/b. Absolute paths stop at their root. Relative paths run out to null, so "a/b" and
        // "c/d" share nothing.
        while ((commonPath != null) && !right.startsWith(commonPath)) {
            commonPath = commonPath.getParent();
        }
        
        return commonPath;
    }
    
    /**
     * Gets the base name, minus the full path and extension, from the specified path.
     * <p/>
     * Note that if the file name begins with a dot, then the entire file name is returned by this method. For
     * example, the following examples return {@code foo}:
     * <ul>
     * <li>{@code getBaseName("foo")}</li>
     * <li>{@code getBaseName("foo.txt")}</li>
     * <li>{@code getBaseName("../foo.txt")}</li>
     * <li>{@code getBaseName("a/b/c/foo.txt")}</li>
     * <li>{@code getBaseName("c:\\a\\b\\c\\foo.txt")}
     * </ul>
     * <p/>
     * The following examples return {@code .foo}:
     * <ul>
     * <li>{@code getBaseName(".foo")}</li>
     * <li>{@code getBaseName("../.foo")}</li>
     * </ul>
     *
     * @param path The file name.
     * @return The name of the file without the path and extension. If the path is null, this method returns null.
     */
    @Nullable
    public static String getBaseName(@Nullable Path path) {
        // Goes through the string overload, so the separator rules of FilenameUtils apply rather
        // than those of the Path's file system.
        return (path == null) ? null : getBaseName(path.toString());
    }
    
    /**
     * Gets the base name, minus the full path and extension, from the specified path.
     * <p/>
     * Note that if the file name begins with a dot, then the entire file name is returned by this method. For
     * example, the following examples return {@code foo}:
     * <ul>
     * <li>{@code getBaseName("foo")}</li>
     * <li>{@code getBaseName("foo.txt")}</li>
     * <li>{@code getBaseName("../foo.txt")}</li>
     * <li>{@code getBaseName("a/b/c/foo.txt")}</li>
     * <li>{@code getBaseName("c:\\a\\b\\c\\foo.txt")}
     * </ul>
     * <p/>
     * The following examples return {@code .foo}:
     * <ul>
     * <li>{@code getBaseName(".foo")}</li>
     * <li>{@code getBaseName("../.foo")}</li>
     * </ul>
     *
     * @param path The file name.
     * @return The name of the file without the path and extension.
     */
    @Nullable
    public static String getBaseName(@Nullable String path) {
        // Unlike 'FilenameUtils.getBaseName', a leading dot is not treated as an extension separator, so such names
        // are returned whole.
        String fileName = FilenameUtils.getName(path);
        
        if (StringSupport.startsWith(fileName, ".")) {
            return fileName;
        }
        
        // Only the last extension is removed: "a.tar.gz" yields "a.tar".
        return FilenameUtils.getBaseName(fileName);
    }
    
    /**
     * Gets the file name, including extension(s) but excluding the path, from the specified path.
     *
     * @param path The file name.
     * @return The name of the file without the path. If the path is null, this method returns null.
     */
    @Nullable
    public static String getFileName(@Nullable Path path) {
        return (path == null) ? null : getFileName(path.toString());
    }
    
    /**
     * Gets the file name, including extension(s) but excluding the path, from the specified path.
     *
     * @param path The file name.
     * @return The name of the file without the path.
     */
    @Nullable
    public static String getFileName(@Nullable String path) {
        // FilenameUtils treats both '/' and '\' as separators on every platform, so Windows-style
        // strings are split the same way on Unix.
        return FilenameUtils.getName(path);
    }
    
    /**
     * Returns a value indicating whether a path is of the specified extension.
     *
     * @param path      The path.
     * @param extension The extension to check.
     * @return {@code true} if the path has the specified extension; otherwise, {@code false}.
     */
    public static boolean isExtension(@Nullable Path path, @Nullable String extension) {
        // A null path never has any extension, whatever extension is asked for.
        return (path != null) && isExtension(path.toString(), extension);
    }
    
    /**
     * Returns a value indicating whether a path is of the specified extension.
     *
     * @param path      The path.
     * @param extension The extension to check.
     * @return {@code true} if the path has the specified extension; otherwise, {@code false}.
     */
    public static boolean isExtension(@Nullable String path, @Nullable String extension) {
        // The comparison is exact and case-sensitive, and the extension is expected without its
        // dot. "a.TXT" does not match "txt", and ".txt" never matches anything.
        String actualExtension = StringSupport.defaultIfNull(getExtension(path));
        return Objects.equals(actualExtension, StringSupport.defaultIfNull(extension));
    }
    
    /**
     * Gets the extension from the specified path.
     * <p/>
     * The extension is everything after the last dot in the file name of the path. If the file name is empty, starts
     * with a dot or does not contain any dot, this method returns an empty string.
     * <p/>
     * For example, the following samples return {@code txt}:
     * <ul>
     * <li>{@code getExtension("xxx.txt")}</li>
     * <li>{@code getExtension("a/b/c.txt")}</li>
     * <li>{@code getExtension("a.b.c.txt")}</li>
     * <li>{@code getExtension("a\\b\\c\\foo.txt")}</li>
     * </ul>
     * <p/>
     * The following samples return an empty string:
     * <ul>
     * <li>{@code getExtension("foo")}</li>
     * <li>{@code getExtension(".foo")}</li>
     * <li>{@code getExtension("a.txt/b")}</li>
     * <li>{@code getExtension("a.txt\\b")}</li>
     * <li>{@code getExtension("a/b/c")}</li>
     * <li>{@code getExtension("a.b/c/d")}</li>
     * </ul>
     *
     * @param path The file name.
     * @return The extension of the file. If the path is null, this method returns null.
     */
    @Nullable
    public static String getExtension(@Nullable Path path) {
        return (path == null) ? null : getExtension(path.toString());
    }
    
    /**
     * Gets the extension from the specified path.
     * <p/>
     * The extension is everything after the last dot in the file name of the path. If the file name is empty, starts
     * with a dot or does not contain any dot, this method returns an empty string.
     * <p/>
     * For example, the following samples return {@code txt}:
     * <ul>
     * <li>{@code getExtension("xxx.txt")}</li>
     * <li>{@code getExtension("a/b/c.txt")}</li>
     * <li>{@code getExtension("a.b.c.txt")}</li>
     * <li>{@code getExtension("a\\b\\c\\foo.txt")}</li>
     * </ul>
     * <p/>
     * The following samples return an empty string:
     * <ul>
     * <li>{@code getExtension("foo")}</li>
     * <li>{@code getExtension(".foo")}</li>
     * <li>{@code getExtension("a.txt/b")}</li>
     * <li>{@code getExtension("a.txt\\b")}</li>
     * <li>{@code getExtension("a/b/c")}</li>
     * <li>{@code getExtension("a.b/c/d")}</li>
     * </ul>
     *
     * @param path The file name.
     * @return The extension of the file, or an empty string if none.
     */
    @Nonnull
    public static String getExtension(@Nullable String path) {
        // Unlike 'FilenameUtils.getExtension', a leading dot is not treated as an extension separator
        String fileName = FilenameUtils.getName(path);
        
        // A name with a leading dot has no extension even if it holds more dots: ".config.json"
        // yields an empty string. This matches getBaseName, which returns such names whole.
        if (StringSupport.startsWith(fileName, ".")) {
            // Leading dots are not considered in this method
            return "";
        }
        
        // FilenameUtils.getExtension returns null only for null input, and the default keeps the
        // non-null contract when the path is null. A trailing dot, as in "foo.", also yields an
        // empty string.
        return StringSupport.defaultIfNull(FilenameUtils.getExtension(fileName));
    }
    
}
