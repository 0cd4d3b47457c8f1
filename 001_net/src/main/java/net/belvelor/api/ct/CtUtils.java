/*
 * Converts the raw source files of a terminology dictionary folder into the form the program
 * reads, then archives the sources and refreshes the checksum (eTag) files. convert walks the
 * folder and keeps files whose names match the definition's convertFrom regular expressions. It
 * then picks a path by standard: a single zip is unpacked, SNOMED RF2 description and concept
 * snapshots are parsed into one destination file, and WHODD sources go through CSV converters or
 * delimited parsers. Its finally block moves the sources it selected into the "original"
 * subfolder, deletes other subfolders, renames the WHODD outputs and writes eTags.
 * dictionaryHasExpectedFiles and hasConvertedSnomedDictionary let callers check a folder before or
 * after conversion.
 */
package net.belvelor.api.ct;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lombok.SneakyThrows;
import net.belvelor.api.model.StandardDef;
import net.belvelor.core.callback.EngineCallback;
import net.belvelor.core.exceptions.BootstrapException;
import net.belvelor.core.model.CoreNames;
import net.belvelor.core.utils.hash.HashUtils;
import net.sollatro.ctconverter.delimited.AbstractWhodrugParser;
import net.sollatro.ctconverter.delimited.DelimitedCTParser;
import net.sollatro.ctconverter.delimited.DelimitedCTParserFactory;
import net.sollatro.ctconverter.delimited.WhodrugDDParser;
import net.sollatro.ctconverter.delimited.WhodrugINAParser;
import net.sollatro.drawsome.terminologies.conversion.whodd.b3.WhoddB3Converter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CtUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(CtUtils.class);
    /**
     * Name of the archive subfolder for sources; the file filters test for it as a substring of a
     * path, not as an exact folder name.
     */
    private static final String CONVERTED_FOLDER = "original";
    /**
     * Standards whose matching zip entries are streamed into a parser instead of being extracted;
     * the case-insensitive ordering lets "snomed" or "Snomed" match.
     */
    private static final Set<String> NEED_CONVERSION = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Standard name for WHODD, always compared case-insensitively against the definition's
     * standard.
     */
    private static final String WHODD = CoreNames.WHODD.getValue();
    /**
     * Intermediate WHODD outputs; the cleanup in convert renames them to DD.txt and INA.txt only
     * after the sources have been archived, so they never overwrite a source still in place.
     */
    private static final String DD_OUTPUT_NAME = "DD-CONVERTED.txt";
    private static final String INA_OUTPUT_NAME = "INA-CONVERTED.txt";

    static {
        // SNOMED is the only standard registered for conversion during unzip.
        NEED_CONVERSION.add("SNOMED");
    }

    /**
     * Private constructor to prevent instantiation
     */
    private CtUtils() {
    }

    /**
     * True when the file name is an RF2 description or concept snapshot.
     */
    static boolean isSnomedRf2SnapshotSourceName(String fileName) {
        // Lower-casing makes the test case-insensitive and contains allows any prefix or suffix,
        // so "sct2_Concept_Snapshot_INT.txt" gives true.
        String n = fileName.toLowerCase();
        return n.contains("description_snapshot") || n.contains("concept_snapshot");
    }

    /** True when {@code file} is the same path as {@code directory} (or under it), using normalized absolute paths. */
    private static boolean fileIsUnderDirectory(File file, File directory) {
        try {
            Path filePath = file.toPath().toAbsolutePath().normalize();
            Path dirPath = directory.toPath().toAbsolutePath().normalize();
            // Path.startsWith compares whole name elements, so "/d/original2" is not under
            // "/d/original", while the directory itself counts as under.
            return filePath.startsWith(dirPath);
        } catch (Exception e) {
            // Any failure while resolving either path is reported as not under the directory.
            return false;
        }
    }

    private static void ensureDirectoryExists(Path dir) throws IOException {
        // Creates missing parents and succeeds without error when the directory already exists.
        Files.createDirectories(dir);
    }

    /**
     * Move an RF2 snapshot into {@code original/}. The move is retried with short sleeps; if it still fails the file
     * is copied and the source deleted, rolling back the copy when the source cannot be deleted.
     */
    private static void moveSnomedRf2SourceToOriginal(File src, File originalDir, int moveAttempts, long delayMs) throws IOException {
        // The destination is always the source's own name inside originalDir.
        ensureDirectoryExists(originalDir.toPath());
        Path dest = originalDir.toPath().resolve(src.getName());
        Path normalizedSource = src.toPath().toAbsolutePath().normalize();
        Path normalizedDest = dest.toAbsolutePath().normalize();
        // Moving a file onto itself is a no-op, which covers snapshots picked up from original/ by
        // a rerun.
        if (normalizedSource.equals(normalizedDest)) {
            return;
        }
        // Source gone but archived copy present means an earlier run already moved it, so reruns
        // finish without error.
        if (!Files.exists(normalizedSource) && Files.isRegularFile(dest)) {
            return;
        }
        if (!Files.exists(normalizedSource)) {
            throw new IOException("SNOMED: RF2 snapshot not found for archive: " + normalizedSource);
        }
        // Fast path; only when every move attempt fails does the copy-and-delete fallback run.
        if (moveWithRetries(normalizedSource, dest, moveAttempts, delayMs)) {
            return;
        }
        LOGGER.debug("SNOMED: Files.move did not succeed after retries for {}; trying copy + delete", normalizedSource);
        FileUtils.copyFile(src, dest.toFile());
        // A copy that is missing or zero bytes (including the copy of an empty source) falls
        // through to the failure below without touching the source.
        if (Files.exists(dest) && Files.size(dest) >= 1L) {
            try {
                // Delete uses 50 attempts regardless of moveAttempts; with a 250 ms delay that is
                // up to about 12.5 s of sleeping.
                deletePathWithRetries(normalizedSource, 50, delayMs);
            } catch (IOException e) {
                try {
                    // Removes the copy so the snapshot does not end up both in the folder and
                    // under original/.
                    Files.deleteIfExists(dest);
                } catch (IOException rollbackEx) {
                    // A failed rollback is attached to the delete failure rather than replacing
                    // it.
                    e.addSuppressed(rollbackEx);
                }
                throw new IOException("SNOMED: could not move RF2 snapshot into "
                        + CONVERTED_FOLDER
                        + "/ (often OneDrive or antivirus locking the file). "
                        + "Rolled back the copy under original/ so the dictionary is not duplicated. "
                        + "Source still at: " + normalizedSource + ".", e);
            }
            return;
        }
        throw new IOException("SNOMED: failed to copy snapshot to "
                + CONVERTED_FOLDER
                + "/: " + dest);
    }

    /**
     * Returns true on the first successful move and false after all attempts fail or on interrupt;
     * with 5 attempts and 250 ms that is at most five moves and 1.25 s of sleeps.
     */
    private static boolean moveWithRetries(Path source, Path dest, int attempts, long delayMs) {
        for (int i = 0; i < attempts; i++) {
            try {
                Files.move(source, dest, StandardCopyOption.REPLACE_EXISTING);
                return true;
            } catch (IOException e) {
                if (i == attempts - 1) {
                    LOGGER.debug("SNOMED: last Files.move attempt failed: {}", e.getMessage());
                }
                try {
                    // Sleeps after every failure, including the last one, before giving up.
                    Thread.sleep(delayMs);
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag and stops retrying, reporting failure so the
                    // caller can use its fallback.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Best-effort checksum refresh for the whole dictionary folder; failures are only logged at
     * debug level and never abort conversion.
     */
    private static void writeEtagsForDictionaryFolder(StandardDef def) {
        try {
            // listFiles returns null when the path is not a readable directory, in which case
            // nothing is written.
            File[] files = def.getPath().listFiles();
            if (files != null) {
                int cnt = HashUtils.writeChecksum(files);
                LOGGER.info("Created eTag files {}", cnt);
            }
        } catch (Exception e) {
            LOGGER.debug("Could not write eTags for {}", def.getPath(), e);
        }
    }

    private static void deletePathWithRetries(Path path, int attempts, long delayMs) throws IOException {
        // Keeps the most recent delete failure so it can be rethrown if the file survives every
        // attempt.
        IOException last = null;
        for (int i = 0; i < attempts; i++) {
            try {
                Files.deleteIfExists(path);
                // Existence is checked again so success means the path is really gone, not just
                // that no exception was thrown.
                if (!Files.exists(path)) {
                    return;
                }
            } catch (IOException e) {
                last = e;
            }
            try {
                // Waits between attempts; an interrupt aborts deletion with an IOException and
                // keeps the thread's interrupt flag set.
                Thread.sleep(delayMs);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted while deleting " + path, ie);
            }
        }
        if (Files.exists(path)) {
            // Throws the last I/O error if one occurred, otherwise a generic error naming the
            // path.
            throw last != null ? last : new IOException("Could not delete: " + path);
        }
    }

    /**
     * Convert a dictionary
     *
     * @param def the dictionary
     * @return the definition (either the same data or an update)
     */
    @SneakyThrows
    public static StandardDef convert(StandardDef def, EngineCallback callback) {
        // A null definition or one with no convertFrom patterns is returned unchanged and nothing
        // is archived.
        if (def == null || def.convertFrom().isEmpty()) {
            return def;
        }
        // Blank pattern strings are dropped; the rest are regular expressions matched with find,
        // i.e. anywhere in a file name.
        List<Pattern> patterns = compilePatterns(def.convertFrom());
        // Declared outside the try so the finally block can archive whatever files this call
        // selected.
        List<File> list = null;

        // Files.walk descends into every subfolder, including original/; try-with-resources closes
        // the directory stream.
        try (Stream<Path> files = Files.walk(def.getPath().toPath())) {
            list = files.filter(input -> {
                        if (input.toFile().isDirectory()) {
                            return false;
                        }
                        String path = input.toAbsolutePath().toString();
                        // The folder name is matched anywhere in the path relative to the dictionary
                        // folder, so any file whose relative path contains "original" is excluded. The
                        // exception is SNOMED RF2 snapshots, which stay visible so a rerun can find
                        // sources that an earlier run already archived.
                        if (def.getPath().toPath().relativize(input).toString().contains(CONVERTED_FOLDER)
                                && (!Strings.CI.equals(def.getStandard(), "SNOMED")
                                || !isSnomedRf2SnapshotSourceName(input.toFile().getName()))) {
                            return false;
                        }

                        // SNOMED: skip the converted destination file itself.
                        if (Strings.CI.equals(def.getStandard(), "SNOMED")) {
                            // The SNOMED output lives in the same folder and its name could match
                            // a pattern, so it is excluded to avoid parsing its own result.
                            if (Strings.CI.equals(path, getSnomedDestinationFile(def).getAbsolutePath())) {
                                return false;
                            }
                            // For example the pattern "Snapshot" selects
                            // "sct2_Concept_Snapshot_INT.txt".
                            return matchFile(patterns, input.toFile().getName());
                        }

                        // WHODD: Skip if there is a matching file in "original" folder.
                        if (WHODD.equalsIgnoreCase(def.getStandard())) {
                            File file = input.toFile();
                            // The check uses an original/ folder beside the file's own parent,
                            // which is the dictionary folder only for files at its top level.
                            Path fileInOriginal = Paths.get(file.getParentFile().getAbsolutePath(), "original", file.getName());
                            if (Files.exists(fileInOriginal)) {
                                return false;
                            }
                            // Skip DD.txt / INA.txt that were produced from an archived CSV source.
                            if (isWhoddConvertedOutputFromCsv(file)) {
                                return false;
                            }
                            return matchFile(patterns, file.getName());
                        }

                        // Files of any other standard are not selected here.
                        return false;
                    })
                    .map(Path::toFile)
                    .collect(Collectors.toCollection(ArrayList::new));

            // With nothing selected the definition is returned unchanged, and the finally block
            // skips archiving because the list is empty.
            if (list.isEmpty()) {
                return def;
            }

            // We only support zip extraction for single file
            if (list.size() == 1) {
                File raw = list.get(0);
                String ext = FilenameUtils.getExtension(raw.getName());
                // Extension test is case-insensitive, so "DATA.ZIP" is unzipped too.
                if ("zip".equalsIgnoreCase(ext)) {
                    callback.tell("Unzip and convert: " + raw.getName(), def.getPath().getAbsolutePath(), 0);
                    // The zip stays in the list, so the finally block later moves it into
                    // original/.
                    unzipAndConvert(def, raw);
                } else {
                    // SNOMED special case: Create empty destination before converting the RF2
                    if (Strings.CI.equals(def.getStandard(), "SNOMED")) {
                        File destinationFile = getSnomedDestinationFile(def);
                        // Skips work when a non-empty destination is at least as new as the
                        // source: destination modified at 1000 and source at 900 means already
                        // converted.
                        if (destinationFile.exists() && destinationFile.isFile()
                                && destinationFile.length() > 0
                                && destinationFile.lastModified() >= raw.lastModified()) {
                            // Already converted: only refresh the eTags
                            list.clear();
                            // The list was cleared just before, so the finally block neither
                            // archives nor cleans up; only the eTags are refreshed.
                            writeEtagsForDictionaryFolder(def);
                            return def;
                        }
                        // A directory at the destination path would make `createNewFile()` fail.
                        if (destinationFile.exists() && destinationFile.isDirectory()) {
                            FileUtils.forceDelete(destinationFile);
                        }
                        // createNewFile returns false when it cannot create the file; the
                        // definition is then returned as is, and the raw file is still archived by
                        // the finally block.
                        if (!destinationFile.exists() && !destinationFile.createNewFile()) {
                            return def;
                        }

                        callback.tell("Sub-task: Preparing SNOMED...", "", 0);
                        // The factory picks a parser from the raw file and destination and may
                        // return null, which is reported as a format or encoding problem.
                        DelimitedCTParser parser = DelimitedCTParserFactory.newInstance()
                                .newDelimitedCTParser(raw, destinationFile);
                        if (parser == null) {
                            throw new BootstrapException(
                                    "SNOMED parser could not be created - check file format/encoding: " + raw.getAbsolutePath());
                        }
                        parser.setInputPath(raw.toPath());
                        parser.parse();
                    } else if (WHODD.equalsIgnoreCase(def.getStandard())) {
                        // A single WHODD source is converted like several are, not copied onto itself.
                        callback.tell("Sub-task: Preparing WHODRUG...", "", 0);
                        // Runs the same per-file conversion as the multi-file WHODD branch,
                        // writing the intermediate output names.
                        convertWhoddSourceFile(def, raw);
                    } else {
                        callback.tell("Copy: " + raw.getAbsolutePath(), def.getPath().getAbsolutePath(), 0);
                        FileUtils.copyFileToDirectory(raw, def.getPath());
                    }
                }
                // Returns a definition built by StandardDef.from rather than def itself.
                return StandardDef.from(def);
            }

            // WHODD special case: Process files individually
            if (WHODD.equalsIgnoreCase(def.getStandard()) && !list.isEmpty()) {
                callback.tell("Sub-task: Preparing WHODRUG...", "", 0);
                for (File file : list) {
                    convertWhoddSourceFile(def, file);
                }
                return def;
            }

            // SNOMED RF2: Description Snapshot + Concept Snapshot
            // Process only when both files are present.
            if (Strings.CI.equals(def.getStandard(), "SNOMED") && list.size() >= 2) {
                // Case-insensitive substring search; if several files match, the first in walk
                // order is used.
                Optional<File> descriptionFile = findSnomedFile(list, "Description_Snapshot");
                Optional<File> conceptFile = findSnomedFile(list, "Concept_Snapshot");
                // Two or more SNOMED files without both snapshot kinds is an error listing every
                // selected file name.
                if (!descriptionFile.isPresent() || !conceptFile.isPresent()) {
                    throw new BootstrapException(String.format(
                            "SNOMED conversion requires both description and concept Snapshot files. Found: %s",
                            list.stream().map(File::getName).collect(Collectors.joining(", "))));
                }

                File destinationFile = getSnomedDestinationFile(def);
                // Resume-safety: avoid re-moving and re-parsing files when the destination exists and is up-to-date.
                if (destinationFile.exists() && destinationFile.isFile() && destinationFile.length() > 0) {
                    // Example: description modified at 500, concept at 700, destination at 800
                    // gives 800 >= 700, so the parse is skipped.
                    long newestSource = Math.max(descriptionFile.get().lastModified(), conceptFile.get().lastModified());
                    if (destinationFile.lastModified() >= newestSource) {
                        list.clear();
                        writeEtagsForDictionaryFolder(def);
                        return def;
                    }
                }
                // A directory at the destination path would make `createNewFile()` fail.
                if (destinationFile.exists() && destinationFile.isDirectory()) {
                    FileUtils.forceDelete(destinationFile);
                }
                // Ensures the parent exists before createNewFile, which fails when the parent
                // folder is missing.
                ensureDirectoryExists(destinationFile.getParentFile().toPath());
                if (!destinationFile.exists() && !destinationFile.createNewFile()) {
                    throw new BootstrapException("Could not create SNOMED destination file: " + destinationFile.getAbsolutePath());
                }

                // Move source files to `original/` first, then parse from the archived files.
                File originalDir = new File(def.getPath(), CONVERTED_FOLDER);
                // Concept is archived before description; each move gets 5 attempts 250 ms apart
                // before falling back to copy and delete.
                moveSnomedRf2SourceToOriginal(conceptFile.get(), originalDir, 5, 250L);
                moveSnomedRf2SourceToOriginal(descriptionFile.get(), originalDir, 5, 250L);
                // Removed so the finally block does not try to archive them a second time.
                list.remove(conceptFile.get());
                list.remove(descriptionFile.get());

                // Parsing reads the archived copies because the sources no longer exist at their
                // old paths after the move.
                File archivedDescription = new File(originalDir, descriptionFile.get().getName());
                File archivedConcept = new File(originalDir, conceptFile.get().getName());

                callback.tell("Sub-task: Preparing SNOMED...", "", 0);
                DelimitedCTParser parser = DelimitedCTParserFactory.newInstance()
                        .newDelimitedCTParser(archivedDescription, destinationFile);
                if (parser == null) {
                    throw new BootstrapException(
                            "SNOMED parser could not be created - check description file format/encoding: " + archivedDescription.getAbsolutePath());
                }
                parser.setInputPath(archivedDescription.toPath());
                // The concept snapshot is supplied as a second input to the description parser.
                parser.setSupplementalFile(archivedConcept);
                parser.parse();
                parser = null;
                // Refresh the eTags of the dictionary folder after conversion
                writeEtagsForDictionaryFolder(def);
                // eTags are refreshed here; the finally block also writes them again if other
                // selected files remain in the list.
                return StandardDef.from(def);
            }

            for (File raw : list) {
                callback.tell("Copy: " + raw.getAbsolutePath(), def.getPath().getAbsolutePath(), 0);
                FileUtils.copyFileToDirectory(raw, def.getPath());
            }
            return def;
        } catch (Exception e) {
            // Joins the message with its cause's, e.g. "copy failed | access denied", falling back
            // to the exception class name when both are null.
            String causeMsg = e.getMessage();
            if (e.getCause() != null && e.getCause() != e) {
                causeMsg = (causeMsg != null ? causeMsg + " | " : "") + e.getCause().getMessage();
            }
            // Every failure in conversion is wrapped in a BootstrapException naming the
            // definition; @SneakyThrows lets checked exceptions pass without a throws clause.
            throw new BootstrapException(String.format("Failed to convert definition %s: %s",
                    def.toString(), causeMsg != null ? causeMsg : e.getClass().getSimpleName()), e);
        } finally {
            // Runs after both success and failure, but only when files remain selected; early
            // returns that cleared the list skip it.
            if (list != null && !list.isEmpty()) {
                // Archive the source files under `original/`
                try {
                    File originalDir = new File(def.getPath(), CONVERTED_FOLDER);
                    if (Strings.CI.equals(def.getStandard(), "SNOMED")) {
                        // SNOMED: archive the remaining sources without wiping the existing `original/` folder.
                        ensureDirectoryExists(originalDir.toPath());
                        for (File file : list) {
                            // Snapshots found inside original/ by a rerun are already archived and
                            // are left alone.
                            if (fileIsUnderDirectory(file, originalDir)) {
                                continue;
                            }
                            try {
                                // A file that cannot be archived is logged and the loop continues
                                // with the next one.
                                moveSnomedRf2SourceToOriginal(file, originalDir, 5, 250L);
                            } catch (IOException e) {
                                LOGGER.warn("SNOMED: could not archive {} under {}/: {}",
                                        file.getAbsolutePath(), CONVERTED_FOLDER, e.getMessage());
                            }
                        }
                    } else {
                        // For other standards original/ is wiped and recreated, so it holds only
                        // the sources of this run.
                        if (originalDir.exists()) {
                            FileUtils.forceDelete(originalDir);
                        }
                        ensureDirectoryExists(originalDir.toPath());
                        for (File file : list) {
                            // The false flag means the target folder is not created here; it was
                            // created just above.
                            FileUtils.moveFileToDirectory(file, originalDir, false);
                        }
                    }

                    // remove any folder other than `original/`
                    File[] files = def.getPath().listFiles();
                    if (files != null) {
                        for (File file : files) {
                            // Every subfolder except original/ is deleted, including folders left
                            // by unzipping.
                            if (file != null && file.isDirectory() && !file.getName().equalsIgnoreCase(CONVERTED_FOLDER)) {
                                FileUtils.forceDelete(file);
                            }
                        }
                    }

                    // WHODD: rename the converted outputs to their standard names
                    if (WHODD.equalsIgnoreCase(def.getStandard())) {
                        String folder = def.getPath().getAbsolutePath();
                        Path ddConverted = Paths.get(folder, DD_OUTPUT_NAME);
                        Path inaConverted = Paths.get(folder, INA_OUTPUT_NAME);
                        if (Files.exists(ddConverted)) {
                            Path target = Paths.get(folder, "DD.txt");
                            // Safe to replace: the DD.txt source was moved into original/ above,
                            // so the converted output takes over the standard name.
                            Files.move(ddConverted, target, StandardCopyOption.REPLACE_EXISTING);
                        }
                        if (Files.exists(inaConverted)) {
                            Path target = Paths.get(folder, "INA.txt");
                            Files.move(inaConverted, target, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }

                    // Listed again because the moves, deletions and renames above changed the
                    // folder contents.
                    files = def.getPath().listFiles();
                    if (files != null) {
                        int cnt = HashUtils.writeChecksum(files);
                        LOGGER.info("Created eTag files {}", cnt);
                    }
                } catch (Exception e) {
                    // SNOMED: cleanup failures are only logged.
                    if (!Strings.CI.equals(def.getStandard(), "SNOMED")) {
                        // An exception thrown from finally replaces any exception from the try
                        // block, so for non-SNOMED standards a cleanup failure hides a conversion
                        // failure.
                        throw new BootstrapException(
                                String.format("Failed to remove converted file(s) [%s]", list.stream().map(f -> f.getAbsolutePath()).collect(Collectors.joining(", "))), e);
                    }
                    LOGGER.warn("SNOMED post-conversion cleanup incomplete (e.g. could not refresh {}/). Files: [{}]",
                            CONVERTED_FOLDER,
                            list.stream().map(File::getAbsolutePath).collect(Collectors.joining(", ")),
                            e);
                }
            }
        }
    }

    /**
     * Dispatches on the lower-cased path suffix: "*dd.csv" and "*ina.csv" use the B3 converter,
     * "*dd.txt" and "*ina.txt" use the delimited parsers.
     */
    @SneakyThrows
    private static void convertWhoddSourceFile(StandardDef def, File file) throws IOException {
        // Lower-casing makes suffix tests case-insensitive, so "WHO_DD.CSV" is handled as a DD
        // CSV.
        String path = file.getAbsolutePath().toLowerCase();
        String folder = def.getPath().getAbsolutePath();

        if (path.endsWith("dd.csv")) {
            // B3 CSV converter for DD.csv
            WhoddB3Converter converter = WhoddB3Converter.newInstance();
            // Writes the intermediate DD output into the dictionary root, not beside the source.
            converter.convertDrugDictionaryEntries(file.toPath(), Paths.get(folder, DD_OUTPUT_NAME));
        } else if (path.endsWith("ina.csv")) {
            // B3 CSV converter for INA.csv
            WhoddB3Converter converter = WhoddB3Converter.newInstance();
            converter.convertAtcText(file.toPath(), Paths.get(folder, INA_OUTPUT_NAME));
        } else {
            // Generic WHODRUG parsers for others
            Optional<AbstractWhodrugParser> parserOpt = getWhodrugParser(def, file);
            if (parserOpt.isPresent()) {
                // try-with-resources closes the parser once parsing ends or fails.
                try (AbstractWhodrugParser parser = parserOpt.get()) {
                    parser.parse();
                }
            }
        }
    }

    /**
     * True only for files named exactly dd.txt or ina.txt (any case) whose sibling original/ holds
     * a matching CSV source.
     */
    private static boolean isWhoddConvertedOutputFromCsv(File file) {
        String fileName = file.getName().toLowerCase();
        if (!"dd.txt".equals(fileName) && !"ina.txt".equals(fileName)) {
            return false;
        }

        // dd.txt pairs with any CSV ending in dd.csv and ina.txt with any ending in ina.csv,
        // matched case-insensitively as in convertWhoddSourceFile.
        String csvSourceSuffix = "dd.txt".equals(fileName) ? "dd.csv" : "ina.csv";
        // Null when original/ does not exist, meaning no CSV was archived.
        File[] archived = new File(file.getParentFile(), CONVERTED_FOLDER).listFiles();
        if (archived == null) {
            return false;
        }
        for (File archivedFile : archived) {
            // Example: with "WHO_INA.csv" archived, a sibling "INA.txt" counts as converted output
            // and is not selected again.
            if (archivedFile.isFile() && archivedFile.getName().toLowerCase().endsWith(csvSourceSuffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the source and output streams and hands both to the parser; the caller closes them by
     * closing the parser.
     */
    private static Optional<AbstractWhodrugParser> getWhodrugParser(StandardDef def, File file) throws IOException {
        String path = file.getAbsolutePath().toLowerCase();
        Optional<AbstractWhodrugParser> rc = Optional.empty();
        if (path.endsWith("dd.txt")) {
            InputStream in = new FileInputStream(file);
            // newOutputStream creates or truncates the output, so a rerun overwrites the previous
            // intermediate DD file.
            OutputStream out = Files.newOutputStream(Paths.get(def.getPath().getAbsolutePath(), DD_OUTPUT_NAME));
            rc = Optional.of(new WhodrugDDParser(in, out));
        } else if (path.endsWith("ina.txt")) {
            InputStream in = new FileInputStream(file);
            OutputStream out = Files.newOutputStream(Paths.get(def.getPath().getAbsolutePath(), INA_OUTPUT_NAME));
            rc = Optional.of(new WhodrugINAParser(in, out));
        }
        return rc;
    }

    /**
     * Get the SNOMED destination file in the dictionary folder
     *
     * @param standard the dictionary definition
     * @return the destination file
     */
    private static File getSnomedDestinationFile(StandardDef standard) {
        // The same fixed file name is checked by hasConvertedSnomedDictionary, so the two must
        // stay in sync.
        return new File(standard.getPath(), "sct2_Description_Full-en.txt");
    }

    /**
     * Whether the converted SNOMED dictionary file exists in the folder and is not empty.
     */
    public static boolean hasConvertedSnomedDictionary(File dictionaryFolder) {
        File convertedFile = new File(dictionaryFolder, "sct2_Description_Full-en.txt");
        // Requires a regular, non-empty file; an empty or directory entry at that name counts as
        // not converted.
        if (convertedFile.exists() && convertedFile.isFile() && convertedFile.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Find SNOMED RF2 file containing the given name pattern (case-insensitive)
     *
     * @param files       the list of files
     * @param namePattern the name pattern to search for
     * @return Optional containing the file if found, empty otherwise
     */
    private static Optional<File> findSnomedFile(List<File> files, String namePattern) {
        // Both sides are lower-cased, so "Concept_Snapshot" matches
        // "sct2_concept_snapshot_int.txt".
        return files.stream()
                .filter(f -> f.getName().toLowerCase().contains(namePattern.toLowerCase()))
                .findFirst();
    }

    /**
     * Check if a dictionary has expected files according to patterns
     *
     * @param inputDirectory the input directory to check
     * @return true if has expected files
     */
    @SneakyThrows
    public static boolean dictionaryHasExpectedFiles(File inputDirectory, Set<String> expectedFiles) {
        // Patterns containing "zip" are ignored because zip sources are consumed by conversion and
        // archived.
        List<Pattern> patterns = compilePatterns(expectedFiles.stream().filter(fileName -> !fileName.contains("zip")).collect(Collectors.toSet()));
        // No usable patterns means there is nothing to check.
        if (patterns.isEmpty()) {
            // Dictionary has no expected files, skip check
            return true;
        }

        try (Stream<Path> files = Files.walk(inputDirectory.toPath())) {
            List<Path> list = files.filter(path -> {
                        File f = path.toFile();
                        if (f.isDirectory()) {
                            return false;
                        }
                        String ap = f.getAbsolutePath();
                        // Unlike convert, this tests the absolute path, and snapshot files inside
                        // original/ count for every standard.
                        if (ap.contains(CONVERTED_FOLDER) && !isSnomedRf2SnapshotSourceName(f.getName())) {
                            return false;
                        }
                        return matchFile(patterns, f.getName());
                    })
                    .collect(Collectors.toList());
            // Every pattern must match at least one file: with patterns {A, B} and only A-files
            // present the result is false.
            for (Pattern pattern : patterns) {
                boolean found = list.stream()
                        .anyMatch(path -> pattern.matcher(path.toFile().getName()).find());
                if (!found) return false;
            }
        } catch (IOException e) {
            // A folder that cannot be walked is reported as missing its files.
            return false;
        }

        return true;
    }

    /**
     * Unzip a file and convert it
     *
     * @param def  the standard
     * @param zipFile the zip file
     */
    private static void unzipAndConvert(StandardDef def, File zipFile) throws Exception {
        // Unzip
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            // Each getNextEntry positions the stream at the next entry's data, so reads below see
            // only that entry.
            ZipEntry zipEntry = zis.getNextEntry();
            // Case-insensitive lookup in the set, so only SNOMED definitions stream entries into a
            // parser.
            boolean needConversion = NEED_CONVERSION.contains(def.getStandard());
            List<Pattern> patterns = compilePatterns(def.convertFrom());
            while (zipEntry != null) {
                String fileName = zipEntry.getName();
                // Only convert if file is a match
                if (matchFile(patterns, FilenameUtils.getName(fileName))) {
                    if (needConversion) {
                        // Convert the file as is
                        DelimitedCTParser parser = DelimitedCTParserFactory.newInstance().newDelimitedCTParser(zis, def.getPath());
                        parser.parse();
                    } else {
                        // Just unzip it
                        File dest = new File(def.getPath(), FilenameUtils.getName(fileName));
                        // Removes any earlier file of that name before extracting.
                        FileUtils.deleteQuietly(dest);
                        OutputStream out = new FileOutputStream(dest);
                        // Copies until the end of the current entry, not the whole archive.
                        IOUtils.copyLarge(zis, out);
                        out.close();
                    }
                }
                zipEntry = zis.getNextEntry();
            }
        } finally {
            // Close failures are ignored so they never mask an error from the loop.
            try {
                zis.closeEntry();
                zis.close();
            } catch (Exception e) {
                // Ignored
            }
        }
    }

    /**
     * Compile set of pattern scheme
     *
     * @param strings the patterns
     * @return the list of pattern
     */
    private static List<Pattern> compilePatterns(Set<String> strings) {
        // An invalid regular expression makes Pattern.compile throw, which aborts the calling
        // method.
        return strings.stream()
                .filter(StringUtils::isNotBlank)
                .map(input -> Pattern.compile(input))
                .collect(Collectors.toList());
    }

    /**
     * Check the file is a match with any pattern
     *
     * @param patterns  the patterns
     * @param fileName  the file name
     * @return true if found, false otherwise
     */
    private static boolean matchFile(List<Pattern> patterns, String fileName) {
        // find matches anywhere in the name, so "Snapshot" matches
        // "sct2_Concept_Snapshot_INT.txt"; an empty pattern list matches nothing.
        return patterns.stream().anyMatch(pattern -> pattern.matcher(fileName).find());
    }
}
