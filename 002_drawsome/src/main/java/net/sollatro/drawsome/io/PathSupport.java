/*
 * Splits the file name of a path string into a base name and an extension using Commons IO,
 * treating a name that starts with a dot as having no extension. The Path overloads convert the
 * path to a string and pass null through.
 */
package net.sollatro.drawsome.io;

import java.nio.file.Path;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public final class PathSupport
{
    private PathSupport()
    {
        // forbidding instantiation
    }

    @Nullable
    public static String getBaseName(@Nullable final Path path)
    {
        return path == null ? null : getBaseName(path.toString());
    }

    @Nullable
    public static String getBaseName(@Nullable final String path)
    {
        final String fileName = FilenameUtils.getName(path);

        // A dot-leading name is kept whole, so ".gitignore" stays ".gitignore", while "a.tar.gz"
        // loses only its last extension and becomes "a.tar".
        if (StringUtils.startsWith(fileName, "."))
        {
            return fileName;
        }
        else
        {
            return FilenameUtils.getBaseName(fileName);
        }
    }

    public static boolean isExtension(@Nullable final Path path, @Nullable final String extension)
    {
        return path != null && isExtension(path.toString(), extension);
    }

    public static boolean isExtension(@Nullable final String path, @Nullable final String extension) {
        // A null or missing extension on either side counts as the empty string, so a name without
        // a dot matches a null extension; the comparison is case-sensitive.
        final String actualExtension = StringUtils.defaultString(getExtension(path));

        return StringUtils.equals(actualExtension, StringUtils.defaultString(extension));
    }

    @Nullable
    public static String getExtension(@Nullable final Path path)
    {
        return path == null ? null : getExtension(path.toString());
    }

    @Nonnull
    public static String getExtension(@Nullable final String path)
    {
        final String fileName = FilenameUtils.getName(path);

        // Dot-leading names report "" here, matching getBaseName returning them whole.
        if (StringUtils.startsWith(fileName, "."))
        {
            return "";
        }
        else
        {
            return StringUtils.defaultString(FilenameUtils.getExtension(fileName));
        }
    }
}
