/*
 * Source backed by a single path, which may be a data file or a directory. The convenience
 * constructors default to XPORT, depth 0 and no Define document, and all of them end in the last
 * constructor. There the parent first normalizes the delimiter settings, and only then is the path
 * checked for null. listFiles applies the type filter from AbstractSource.
 */
package net.belvelor.api.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import net.belvelor.core.model.FileType;

public class FileSource extends AbstractSource {
    private final File source;

    public FileSource(File source) {
        this(null, source, FileType.XPORT, null, null, null);
    }

    public FileSource(File source, FileType fileType) {
        this(null, source, fileType, null, null, null);
    }

    public FileSource(File source, FileType fileType, String delimiter, String qualifier, Charset encoding) {
        this(null, source, fileType, delimiter, qualifier, encoding);
    }

    public FileSource(DefineDocument defineDocument, File source) {
        this(defineDocument, source, 0, FileType.XPORT, null, null, null);
    }

    public FileSource(DefineDocument defineDocument, File source, FileType fileType, String delimiter, String qualifier, Charset encoding) {
        this(defineDocument, source, 0, fileType, delimiter, qualifier, encoding);
    }

    public FileSource(DefineDocument defineDocument, File source, int depth) {
        this(defineDocument, source, depth, FileType.XPORT, null, null, null);
    }

    public FileSource(DefineDocument defineDocument, File source, int depth, FileType fileType, String delimiter, String qualifier,
                      Charset encoding) {
        super(defineDocument, depth, fileType, delimiter, qualifier, encoding);
        this.source = Preconditions.checkNotNull(source, "File source cannot be null");
    }

    @Override
    public String getName() {
        return source.getName();
    }

    @Override
    public boolean isFile() {
        return source.isFile();
    }

    @Override
    public Collection<File> listFiles() {
        // A regular file of the right type is returned alone. Otherwise File.listFiles is tried:
        // for a directory it gives the direct entries, one level deep, filtered by type. For a
        // file of the wrong type it returns null, which yields an empty list.
        if (isFile() && isSourceFile(source)) {
            return ImmutableList.of(source);
        } else {
            File[] files = source.listFiles();
            return files == null ? ImmutableList.of() : Arrays.stream(files).filter(this::isSourceFile).collect(Collectors.toList());
        }
    }

    public String getAbsolutePath() {
        return source == null ? null : source.getAbsolutePath();
    }
}
