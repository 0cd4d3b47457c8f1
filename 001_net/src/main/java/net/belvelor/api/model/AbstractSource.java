/*
 * Shared base for input sources that holds the Define document, depth, file type, delimiter,
 * qualifier and encoding. The constructor derives the delimiter and qualifier from the file type
 * before storing them, so the getters return the defaulted values. Subclasses supply the name and
 * the file listing, and they use isSourceFile to filter candidate files by type.
 */
package net.belvelor.api.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.File;
import java.nio.charset.Charset;

import net.belvelor.core.model.FileType;

import org.apache.commons.io.FilenameUtils;

public abstract class AbstractSource implements Source {
    private final DefineDocument defineDocument;
    private final int depth;
    private final FileType fileType;
    private final String delimiter;
    private final String qualifier;
    private final Charset encoding;

    public AbstractSource(DefineDocument defineDocument, int depth, FileType fileType, String delimiter, String qualifier, Charset encoding) {
        this.defineDocument = defineDocument;
        this.depth = depth;
        this.fileType = fileType;
        // Both helpers read this.fileType, so fileType must be assigned before them. A DELIMITED
        // source with a blank delimiter or qualifier fails construction here.
        this.delimiter = defaultDelimiterIfNull(this.fileType, delimiter);
        this.qualifier = defaultQualifierIfNull(this.fileType, qualifier);
        this.encoding = encoding;
    }

    @Override
    public DefineDocument getDefineDocument() {
        return defineDocument;
    }

    @Override
    public int getDepth() {
        return depth;
    }

    //For csv we have default delimiter
    //For definite delimited types we must supply delimiter
    //For non-delimited types we do not need delimiter
    @Override
    public String getDelimiter() {
        return delimiter;
    }

    //See comment for getDelimiter
    @Override
    public String getQualifier() {
        return qualifier;
    }

    protected boolean isSourceFile(File file) {
        // A null or DELIMITED type accepts every file, including null. Any other type keeps only
        // files whose extension equals fileType.getExtension() ignoring case, so a null file is
        // rejected.
        if (fileType == null || fileType == FileType.DELIMITED) {
            return true;
        } else if ((file != null && fileType.getExtension().equalsIgnoreCase(FilenameUtils.getExtension(file.getName())))) {
            return true;
        } else {
            return false;
        }
    }

    public FileType getFileType() {
        return fileType;
    }

    public Charset getEncoding() {
        return encoding;
    }

    private static String defaultDelimiterIfNull(FileType fileType, String delimiter) {
        // Blank input becomes "," for CSV and null for every other type. A non-blank value is kept
        // as given, whatever the type.
        if (Strings.isNullOrEmpty(delimiter)) {
            delimiter = fileType == FileType.CSV ? "," : null;
        }

        if (fileType == FileType.DELIMITED) {
            // Since a blank value is already null by this point, checkNotNull throws
            // NullPointerException with this message when a DELIMITED source has no delimiter.
            Preconditions.checkNotNull(Strings.emptyToNull(delimiter), String.format("Delimiter cannot be null for file type = '%s'", fileType));
        }

        return delimiter;
    }

    private static String defaultQualifierIfNull(FileType fileType, String qualifier) {
        if (Strings.isNullOrEmpty(qualifier)) {
            // Same rule as the delimiter: CSV defaults to a double quote and other types to null.
            qualifier = fileType == FileType.CSV ? "\"" : null;
        }

        if (fileType == FileType.DELIMITED) {
            Preconditions.checkNotNull(Strings.emptyToNull(qualifier), String.format("Qualifier cannot be null for file type = '%s'", fileType));
        }

        return qualifier;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("name", getName())
                          .add("fileType", fileType)
                          .toString();
    }
}
