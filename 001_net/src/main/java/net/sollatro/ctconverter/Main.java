/*
 * Batch entry point that reads folder settings from settings.properties on the classpath. It
 * converts every .xml file found one level down in the terminology folder into the converted
 * folder and writes an Excel rendition of each. When deploy is on, it copies the results into a
 * deployment tree as deployment/<standard>/<date from file name>/<fixed standard file name>, where
 * each standard folder takes converted files by substring match on their names. An optional first
 * argument sets whether NCI codes are removed; it defaults to true.
 */
package net.sollatro.ctconverter;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sollatro.ctconverter.xml.ExcelConverter;

import org.apache.commons.io.FileUtils;

public class Main {

    /**
     * Shared by main, which sets it, and moveFiles, which lists it during deployment, so main must
     * set it before deploy runs.
     */
    private static File convertedDirectory;

    public static void main(String[] args) throws IOException {
        // Read as a stream, so the settings load from the jar as well as from a folder.
        Properties properties = new Properties();
        try (InputStream input = Main.class.getResourceAsStream("/settings.properties")) {
            if (input == null) {
                System.err.print("There is no settings.properties file on the classpath.");
                return;
            }
            properties.load(input);
        }

        File terminologyDirectory = new File(properties.getProperty("terminologyDirectory"));
        convertedDirectory = new File(properties.getProperty("convertedDirectory"));
        File deploymentDirectory = new File(properties.getProperty("deploymentDirectory"));
        // Only the exact string true enables deployment; any other value or a missing key leaves
        // it off.
        boolean shouldDeploy = "true".equals(properties.get("deploy"));

        System.out.printf("Looking or terminology files in '%s' \n", terminologyDirectory.getAbsolutePath());
        System.out.printf("Placing converted terminologies in '%s' \n", convertedDirectory.getAbsolutePath());

        if (shouldDeploy) {
            System.out.printf("Deploying converted terminologies to '%s' \n", deploymentDirectory.getAbsolutePath());
        } else {
            System.out.printf("Not deploying terminology files. \n");
        }

        File[] terminologyDirs = terminologyDirectory.listFiles();

        if (terminologyDirs == null) {
            System.err.printf("There were no CT Files in '%s'! \n", terminologyDirectory.getAbsolutePath());
            System.err.print("Specify a correct path in your settings.properties file.");
            return;
        }

        // The converted files are written straight into this folder.
        convertedDirectory.mkdirs();

        // Only immediate subdirectories are scanned, and within them only names ending in
        // lower-case .xml; files lying directly in the terminology folder are ignored.
        for (File file : terminologyDirs) {
            if (file.isDirectory()) {
                File[] terminologyFiles = file.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".xml");
                    }
                });

                for (File terminologyFile : terminologyFiles) {
                    if (!terminologyFile.isDirectory()) {
                        System.out.printf("Attempting to convert file\t'%s' \n", terminologyFile.getAbsolutePath());

                        // Read for each file but constant for the run; Boolean.parseBoolean turns
                        // anything other than true, ignoring case, into false.
                        boolean shouldRemoveNCICodes = true;
                        if (args.length >= 1) {
                            shouldRemoveNCICodes = Boolean.parseBoolean(args[0]);
                        }

                        CTConverter converter = new CTConverter(terminologyFile, new File(convertedDirectory, terminologyFile.getName()), shouldRemoveNCICodes);
                        converter.convert();
                        // The Excel output is built from the Study object of the conversion just
                        // run and lands in the converted folder beside the converted file.
                        new ExcelConverter(convertedDirectory.getAbsolutePath(), terminologyFile.getName(), converter.getStudyObject(), shouldRemoveNCICodes).convert();
                        System.out.printf("Converted file\t\t\t\t'%s' \n\n", terminologyFile.getName());
                    }
                }
            }
        }

        if (shouldDeploy) {
            deploy(deploymentDirectory);
        }

        System.out.printf("Completed Conversion! \n");
    }

    private static void deploy(File deploymentDirectory) {
        System.out.printf("Deploying files... \n");
        //Copy all Terminology to deployment folder
        File[] deploymentFiles = deploymentDirectory.listFiles();
        if (deploymentFiles != null) {
            for (File standardFolder : deploymentFiles) {
                FilenameFilter xmlFilter = new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        String lowerCaseName = name.toLowerCase();
                        return lowerCaseName.endsWith(".xml");
                    }
                };

                // Folder names must match exactly, case included; any other folder in the
                // deployment directory only logs an error.
                switch (standardFolder.getName()) {
                    case "SDTM":
                        // The SDTM folder also receives any converted file whose name contains QS,
                        // QRS or COA.
                        moveFiles(Arrays.asList("SDTM", "QS", "QRS", "COA"), xmlFilter, standardFolder);
                        break;
                    case "ADaM":
                        moveFiles(Collections.singletonList("ADaM"), xmlFilter, standardFolder);
                        break;
                    case "SEND":
                        moveFiles(Collections.singletonList("SEND"), xmlFilter, standardFolder);
                        break;
                    default:
                        System.err.println("There was a problem locating one or all of the standard folders (SDTM, ADaM, or SEND) \n");
                        break;
                }
            }
        }
    }

    /**
     * Copies each filtered file in the converted folder whose name contains any listed token; a
     * failed copy is logged and the loop goes on to the next file.
     */
    private static void moveFiles(List<String> names, FilenameFilter filter, File standardFolder) {
        for (File convertedTerminologyFile : convertedDirectory.listFiles(filter)) {
            if (containsFromList(convertedTerminologyFile.getName(), names)) {
                try {
                    System.out.printf("Copying file '%s' \n", convertedTerminologyFile.getName());
                    copyFile(convertedTerminologyFile, standardFolder);
                } catch (IOException e) {
                    System.err.printf("Unexpected exception while copying file %s to %s \n %s \n", convertedTerminologyFile.getName(), standardFolder.getName(), e);
                }
            }
        }
    }

    /**
     * Case-sensitive substring test that stops at the first token found; an empty list yields
     * false.
     */
    private static boolean containsFromList(String string, List<String> names) {
        boolean contains = false;

        for (String name : names) {
            if (string.contains(name)) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    /**
     * Uses the first yyyy-MM-dd-shaped run of digits in the file name as the version subfolder,
     * creating it if absent, and copies the file there under the name from newName. A name without
     * such a run is skipped with a message.
     */
    private static void copyFile(File terminologyFile, File standardFolder) throws IOException {
        Pattern datePattern = Pattern.compile("[0-9]{4}-[0-9]{2}-[0-9]{2}");
        Matcher matcher = datePattern.matcher(terminologyFile.getName());

        try {
            if (matcher.find()) {
                String date = matcher.group(0);
                File versionFolder = new File(standardFolder, date);
                // Only the version folder is created here; the standard folder already exists
                // because it came from listing the deployment directory.
                if (!Files.exists(versionFolder.toPath())) {
                    System.out.printf("Directory '%s' does not exist, creating it now. \n", versionFolder.toPath());
                    Files.createDirectory(versionFolder.toPath());
                }

                //Now copy the new file
                File copiedFile = new File(versionFolder, newName(terminologyFile.getName()));
                FileUtils.copyFile(terminologyFile, copiedFile);
            } else {
                System.err.printf("Could not find a dateFormat in this files name: '%s', aborting the copying of this file. \n", terminologyFile.getName());
                System.out.printf("Dates must match the pattern '%s'. \n", datePattern.toString());
            }
        } catch (IllegalStateException | IndexOutOfBoundsException e) {
            System.err.printf("There was a problem extracting the dateFormat from file '%s' \n", terminologyFile);
        }

    }

    /**
     * Checks run in order, so a name containing SDTM wins over QS or COA, and a name matching none
     * of the tokens gets the ADaM file name; for example, a name containing both SEND and COA maps
     * to SEND Terminology.odm.xml.
     */
    private static String newName(String name) {
        String suffix = " Terminology.odm.xml";

        return name.contains("SDTM") ? "SDTM Terminology.odm.xml" :
        //QRS and QS files get their own name
                name.contains("QS") || name.contains("QRS") || name.contains("QS-FT") ? "QS-FT Terminology.odm.xml" :
                        name.contains("SEND") ? "SEND Terminology.odm.xml" :
                        name.contains("COA") ? "COA Terminology.odm.xml" : "ADaM Terminology.odm.xml";
    }
}
