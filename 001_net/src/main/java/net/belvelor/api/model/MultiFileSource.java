/*
 * Source made of an explicit list of files rather than one path. The constructors fill in defaults
 * (XPORT, depth 0, no Define document, no encoding) and end in the last one. That constructor
 * filters the given files by type, records the first Define-type file and stores the name. isFile
 * is always false, and listFiles returns the filtered list.
 */
package net.belvelor.api.model;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Collection;

import net.belvelor.core.model.FileType;

import org.apache.commons.io.FilenameUtils;

public class MultiFileSource extends AbstractSource {
    private final Collection<File> files;
    private final String name;
    private final File defineFile;

    public MultiFileSource(String name, Collection<File> files) {
        this(null, name, files, FileType.XPORT, null, null, null);
    }

    public MultiFileSource(String name, Collection<File> files, FileType fileType, String delimiter, String qualifier, Charset encoding) {
        this(null, name, files, fileType, delimiter, qualifier, encoding);
    }

    public MultiFileSource(DefineDocument defineDocument, String name, Collection<File> files, FileType fileType, String delimiter,
                           String qualifier, Charset encoding) {
        this(defineDocument, name, files, 0, fileType, delimiter, qualifier, encoding);
    }

    public MultiFileSource(DefineDocument defineDocument, String name, Collection<File> files) {
        this(defineDocument, name, files, FileType.XPORT, null, null, null);
    }

    public MultiFileSource(DefineDocument defineDocument, Collection<File> files) {
        this(defineDocument, files, FileType.XPORT, null, null);
    }

    public MultiFileSource(DefineDocument defineDocument, Collection<File> files, FileType fileType, String delimiter, String qualifier) {
        // When no name is given, one is built from the files' base names joined by underscores, so
        // dm.xpt and ae.xpt give "dm_ae". Every given file counts toward the name, including ones
        // the type filter later drops.
        this(defineDocument, Joiner.on('_').join(FluentIterable.from(files).transform(new Function<File, String>() {
            @Override
            public String apply(File input) {
                return FilenameUtils.getBaseName(input.getName());
            }
        })), files, 0, fileType, delimiter, qualifier, null);
    }

    public MultiFileSource(DefineDocument defineDocument, String name, Collection<File> files, int depth, FileType fileType, String delimiter,
                           String qualifier, Charset encoding) {
        super(defineDocument, depth, fileType, delimiter, qualifier, encoding);
        // The filtered result is an immutable list taken at construction, so later changes to the
        // caller's collection do not show in listFiles.
        this.files = FluentIterable.from(Preconditions.checkNotNull(files, "Cannot create multi soure. Files parameter is null")).filter(new Predicate<File>() {
            @Override
            public boolean apply(File file) {
                return isSourceFile(file);
            }
        }).toList();
        // The search runs over the unfiltered collection, so a Define file is found even when the
        // type filter drops it. It is null when no file has the Define extension.
        defineFile = FluentIterable.from(files).firstMatch(new Predicate<File>() {
            @Override
            public boolean apply(File file) {
                if (file != null && FileType.DEFINE.getExtension().equalsIgnoreCase(FilenameUtils.getExtension(file.getName()))) {
                    return true;
                }
                return false;
            }
        }).orNull();
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isFile() {
        return false;
    }

    @Override
    public Collection<File> listFiles() {
        return files;
    }
}
