/*
 * Shared machinery for line-oriented terminology parsers. A subclass fixes the Format and supplies
 * test and parse(String[]). parse() reads each line from the input path if one is set, else from
 * the input stream, splits it on the delimiter, keeps rows that pass test and writes each distinct
 * formatted row once. The Format decides the target: OTHER writes to the output file as given,
 * while the others write a fixed file name, in a dated subfolder when a date can be derived from
 * the input name. The factory fills input, name and output through the chaining setters before
 * parse runs.
 */
package net.sollatro.ctconverter.delimited;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDelimitedCTParser implements DelimitedCTParser {
    @Override
    public void setInputPath(Path inputPath) {
        this.inputPath = inputPath;
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractDelimitedCTParser.class);
    protected Path inputPath;
    /**
     * Holds every row written so far, so an exact duplicate formatted row is written only once; it
     * is never cleared, so a second parse call also skips rows written by the first.
     */
    private Set<String> cache = new HashSet<>();
    private String delimiter;
    private InputStream input;
    private File output;
    private Format format;
    private String inputName;

    private static final DateTimeFormatter expectedFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * Each constant pairs an output file name with an optional function that turns the input name
     * into a yyyy-MM-dd folder name; NDFRT and OTHER have no such function, and NDFRT and MEDRT
     * share one file name.
     */
    enum Format {
        NDFRT("NDF-RT.txt"),
        MEDRT("NDF-RT.txt", (originalFolderName) -> getDateFromOriginalName(originalFolderName, "yyyy.MM.dd", "MED-?RT_(\\d{4}\\.\\d{2}\\.\\d{2})")),
        UNII("UNIIs Names.txt", (originalName) -> getDateFromOriginalName(originalName, "dMMMyyyy", "\\D*(\\d{1,2}\\D{3}\\d{4}).*")),
        SNOMED("sct2_Description_Full-en.txt", (originalName) -> getDateFromOriginalName(originalName, "yyyyMMdd", ".*_(\\d{8})")),
        OTHER("");

        private String name;
        private Function<String, String> folderName;

        Format(String name) {
            this.name = name;
        }

        Format(String name, Function<String, String> folderName) {
            this.name = name;
            this.folderName = folderName;
        }

        public String getFileName() {
            return name;
        }

        /**
         * @param originalFolderName the original name of the folder
         * @param format             the format of the folder's name's date
         * @param regex              the pattern to match for the dateFormat to extract, original folder names must have only one value to match/return
         * @return A string formatted into the yyyy-MM-dd format.
         */
        private static String getDateFromOriginalName(String originalFolderName, String format, String regex) {
            // A null or blank argument yields null, which prepareWriter treats as having no dated
            // folder.
            if (StringUtils.isAnyBlank(originalFolderName, format, regex)) return null;

            DateTimeFormatter originalFormat = DateTimeFormatter.ofPattern(format);
            Pattern pattern = Pattern.compile(regex);

            // The regex must match the whole base name with its extension removed, and its first
            // group is the date; for SNOMED, a base name ending in an underscore and eight digits
            // yields those digits rewritten with dashes as year, month and day.
            String baseName = FilenameUtils.getBaseName(originalFolderName);
            Matcher dateMatcher = pattern.matcher(baseName);
            String date = dateMatcher.matches() ? dateMatcher.group(1) : null;

            if (StringUtils.isNotEmpty(date)) {
                return expectedFormat.format(originalFormat.parse(date));
            }

            return null;
        }
    }

    AbstractDelimitedCTParser(Format format) {
        this(format, "\t");
    }

    AbstractDelimitedCTParser(Format format, String delimiter) {
        this.format = format;
        this.delimiter = delimiter;
    }

    @Override
    public void parse() {
        // Both resources are closed on every exit. Input is decoded and output is written as
        // UTF-8. Without an input path the lines come from the input
        // stream, which is left open (a zip entry stream goes on to its next entry).
        try (FileWriter writer = prepareWriter(output); Stream<String> stream = inputPath != null
                ? Files.lines(inputPath, StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8)).lines()) {
            stream.forEach(line -> {
                // String.split treats the delimiter as a regular expression and drops trailing
                // empty fields from the row.
                String[] row = line.split(delimiter);
                if (test(row)) {
                    String parsedRow = parse(row);
                    if (!cache.contains(parsedRow)) {
                        try {
                            writer.write(parsedRow);
                            cache.add(parsedRow);
                        } catch (IOException ioe) {
                            // Checked exceptions cannot leave the lambda, so the write failure is
                            // wrapped and caught below, which ends the whole run.
                            throw new UncheckedIOException("Could not write to writer.", ioe);
                        }
                    }
                }
            });
        } catch (FileNotFoundException e) {
            LOGGER.error("Could not find or open input file.", e);
        } catch (IOException | UncheckedIOException e) {
            LOGGER.error("Could not access output file.", e);
        }
    }

    @Override
    public abstract boolean test(String[] line);

    @Override
    public abstract String parse(String[] line);

    /**
     * For OTHER the output file is used as is. Every other format treats output as a folder and
     * writes its fixed file name under output/<date folder>, or into output's parent folder when
     * no date folder applies; the mkdirs call also creates output as a folder if it was absent.
     */
    private FileWriter prepareWriter(File output) throws IOException {
        if (format != Format.OTHER) {
            if (output.mkdirs() && !output.isDirectory()) {
                LOGGER.warn("Provided path is not a directory, writing to parent folder instead as '{}'.", format.getFileName());
                return new FileWriter(new File(output.getParent(), format.getFileName()), StandardCharsets.UTF_8);
            }

            if (output.isDirectory() && format.folderName != null) {
                String folderName = format.folderName.apply(inputName);
                if (StringUtils.isNotBlank(folderName)) {
                    Path path = Paths.get(output.getAbsolutePath(), folderName, format.getFileName());
                    File file = path.toFile();
                    // If the dated folder is missing and cannot be created, the file goes to
                    // output's parent instead.
                    if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                        return new FileWriter(new File(output.getParent(), format.getFileName()), StandardCharsets.UTF_8);
                    }
                    return new FileWriter(path.toFile(), StandardCharsets.UTF_8);
                } else {
                    return new FileWriter(new File(output.getParent(), format.getFileName()), StandardCharsets.UTF_8);
                }
            }

            return new FileWriter(new File(output.getParent(), format.getFileName()), StandardCharsets.UTF_8);
        }

        return new FileWriter(output, StandardCharsets.UTF_8);
    }

    /**
     * Null sides become empty strings and both sides are trimmed; with the default tab delimiter,
     * buildRow(" a ", null) gives "a" followed by a tab and a newline.
     */
    String buildRow(String left, String right) {
        left = StringUtils.defaultString(left);
        right = StringUtils.defaultString(right);

        return left.trim() + getDelimiter() + right.trim() + "\n";
    }

    Format getFormat() {
        return format;
    }

    String getDelimiter() {
        return delimiter;
    }

    /**
     * Package-private chaining setters that the factory calls before parse runs.
     */
    AbstractDelimitedCTParser setInput(InputStream input) {
        this.input = input;
        return this;
    }

    AbstractDelimitedCTParser setOutput(File output) {
        this.output = output;
        return this;
    }

    AbstractDelimitedCTParser setInputName(String inputName) {
        this.inputName = inputName;
        return this;
    }

    @Override
    public void setSupplementalFile(File supplementalFile) {
        //implemented by subclass when needed
    }
}
