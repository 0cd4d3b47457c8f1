/*
 * Runs the terminology converter end to end. Main runs in a child JVM over a prepared folder tree.
 * CTConverter.main runs in-process on an ODM XML source, on tab-delimited drug-class files and on
 * a pair of snomed snapshot files. The shared SDTM_CT string is a minimal source whose three
 * codelists each drive one of the checks. The checks cover where output lands, especially the
 * dated subfolders taken from the date in a source name, and what the converted files contain.
 */
package net.sollatro.ctconverter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CtConverterProgramsTest {

    /**
     * Holds three lists: No Yes with N and Y, TSPARMCD with the single term ADDON, and RSTEST with
     * one term. Each list is needed by a check in the XML tests, so removing one breaks an
     * assertion.
     */
    static final String SDTM_CT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<ODM xmlns=\"http://www.cdisc.org/ns/odm/v1.3\" xmlns:nciodm=\"http://ncicb.nci.nih.gov/xml/odm/EVS/CDISC\">"
            + "<Study OID=\"CT\"><GlobalVariables><StudyName>CT</StudyName>"
            + "<StudyDescription>CDISC SDTM Controlled Terminology, 2020-03-27</StudyDescription></GlobalVariables>\n"
            + "<MetaDataVersion OID=\"MDV\" Name=\"CDISC SDTM Controlled Terminology\">"
            + "<CodeList OID=\"CL.C66742.NY\" Name=\"No Yes Response\" DataType=\"text\" nciodm:ExtCodeID=\"C66742\" nciodm:CodeListExtensible=\"No\">"
            + "<EnumeratedItem CodedValue=\"N\" nciodm:ExtCodeID=\"C49487\"><nciodm:PreferredTerm>No</nciodm:PreferredTerm></EnumeratedItem>"
            + "<EnumeratedItem CodedValue=\"Y\" nciodm:ExtCodeID=\"C49488\"><nciodm:PreferredTerm>Yes</nciodm:PreferredTerm></EnumeratedItem>"
            + "<nciodm:CDISCSubmissionValue>NY</nciodm:CDISCSubmissionValue></CodeList>"
            + "<CodeList OID=\"CL.C66738.TSPARMCD\" Name=\"Trial Summary Parameter Test Code\" DataType=\"text\" nciodm:ExtCodeID=\"C66738\">"
            + "<EnumeratedItem CodedValue=\"ADDON\" nciodm:ExtCodeID=\"C49703\"/>"
            + "<nciodm:CDISCSubmissionValue>TSPARMCD</nciodm:CDISCSubmissionValue></CodeList>"
            + "<CodeList OID=\"CL.C96781.RSTEST\" Name=\"Oncology Response Assessment Test Name\" DataType=\"text\" nciodm:ExtCodeID=\"C96781\">"
            + "<EnumeratedItem CodedValue=\"Overall Response\" nciodm:ExtCodeID=\"C96613\"/>"
            + "<nciodm:CDISCSubmissionValue>RSTEST</nciodm:CDISCSubmissionValue></CodeList>"
            + "</MetaDataVersion></Study></ODM>\n";

    @Test
    void mainConvertsEachFolderIntoXmlAndWorkbookAndDeploys(@TempDir Path dir) throws Exception {
        // Main is started in the temporary folder; the test settings.properties points it at ct-main-test there.
        File root = new File(dir.toFile(), "ct-main-test");
        // The date in this file name decides the dated deployment folder that is checked at the
        // end.
        File source = new File(root, "terminologies/2020/SDTM Terminology 2020-03-27.odm.xml");
        FileUtils.writeStringToFile(source, SDTM_CT, StandardCharsets.UTF_8);
        // The test creates the xml and deployment folders. The excel folder is left for Main to
        // create, and a missing file would give length 0 and fail the check.
        new File(root, "converted/xml").mkdirs();
        new File(root, "deployment/SDTM").mkdirs();

        // A new JVM with the current class path and the temporary folder as working directory, so
        // relative settings resolve there and this JVM's directory is untouched.
        Process main = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Main.class.getName())
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // Reading the merged output to its end before waitFor keeps the child from blocking on a
        // full pipe. The text becomes the failure message if the exit code is not 0.
        String log = new String(main.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, main.waitFor(), log);

        String converted = FileUtils.readFileToString(new File(root, "converted/xml/SDTM Terminology 2020-03-27.odm.xml"), StandardCharsets.UTF_8);
        // In the converted file, the NCI-coded OID of the No Yes list becomes the short CL.NY.
        assertTrue(converted.contains("<CodeList OID=\"CL.NY\""), converted);
        assertTrue(new File(root, "converted/excel/SDTM Terminology 2020-03-27.xlsx").length() > 0);
        assertTrue(new File(root, "deployment/SDTM/2020-03-27/SDTM Terminology.odm.xml").isFile());
    }

    @Test
    void xmlFileBecomesEnhancedOdmWithoutNciCodes(@TempDir Path dir) throws IOException {
        Path source = dir.resolve("SDTM Terminology 2020-03-27.odm.xml");
        Files.writeString(source, SDTM_CT);
        Path output = dir.resolve("out.odm.xml");

        // The first argument is the source file and the second the output file.
        CTConverter.main(new String[]{source.toString(), output.toString()});

        String converted = Files.readString(output);
        // TS value lists: ADDON refers to the No Yes list and to its list of codes.
        assertTrue(converted.contains("<def:ValueListDef OID=\"VL.TS.TSVAL\"><ItemRef ItemOID=\"IT.TS.TSVAL.ADDON\""), converted);
        // The No Yes list also appears as CL.NY.CD, whose coded values are the NCI term codes and
        // whose decodes are the submission values; for example C49488 decodes to Y.
        assertTrue(converted.contains("<CodeListRef CodeListOID=\"CL.NY.CD\"/>"), converted);
        assertTrue(converted.contains("<CodeListItem CodedValue=\"C49488\" nciodm:ExtCodeID=\"C49488\"><Decode><TranslatedText xml:lang=\"en\">Y</TranslatedText>"), converted);
        // CL.STRTPT is not in the source, so the converter adds it; the long NCI-coded OID must
        // not survive anywhere.
        assertTrue(converted.contains("<CodeList OID=\"CL.STRTPT\""), converted);
        assertFalse(converted.contains("CL.C66742"), converted);
        // The old oncology response codelist is stored again under its new OID.
        assertTrue(converted.contains("<CodeList OID=\"CL.ONCRTS\""), converted);
        // No trace of the RSTEST name may remain once the list is stored under CL.ONCRTS.
        assertFalse(converted.contains("RSTEST"), converted);
    }

    @Test
    void delimitedSourcesGoToTheirDatedFiles(@TempDir Path dir) throws IOException {
        Path out = Files.createDirectory(dir.resolve("out"));
        Path medrt = dir.resolve("MEDRT_2021.03.01.txt");
        // Only the [EPC] row is kept. The bracketed class and the third column are dropped, so the
        // output is code, tab, name.
        Files.writeString(medrt, "Acetaminophen [EPC]\tN0000175482\tMED-RT\nOther [XYZ]\tN0000000002\tMED-RT\n");
        Path ndfrt = dir.resolve("NDFRT_Public.txt");
        // This source has the code first and no date in its name.
        Files.writeString(ndfrt, "N0000175482\tAcetaminophen 500 MG Oral Tablet\t[EPC]\n");

        CTConverter.main(new String[]{medrt.toString(), out.toString()});
        CTConverter.main(new String[]{ndfrt.toString(), out.toString()});

        // The date in the MEDRT file name becomes a dated folder under the output folder.
        assertEquals("N0000175482\tAcetaminophen\n", Files.readString(out.resolve("2021-03-01/NDF-RT.txt")));
        // A name without a date and with several spaces still is NDF-RT, written into the output's parent.
        assertEquals("N0000175482\tAcetaminophen 500 MG Oral Tablet\n", Files.readString(dir.resolve("NDF-RT.txt")));
    }

    @Test
    void delimitedOutputIsUtf8WhateverThePlatformCharset(@TempDir Path dir) throws Exception {
        Path medrt = dir.resolve("MEDRT_2021.03.01.txt");
        // Files.writeString writes UTF-8, so the source holds é as two bytes.
        Files.writeString(medrt, "Caf\u00e9 au lait [EPC]\tN0000175483\tMED-RT\n");

        // The child JVM's default charset is ISO-8859-1. Files.readString later decodes strict
        // UTF-8, so an é written in the platform charset would make that read throw.
        Process converter = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dfile.encoding=ISO-8859-1", "-cp", System.getProperty("java.class.path"), CTConverter.class.getName(),
                medrt.toString(), dir.toString()).redirectErrorStream(true).start();
        String log = new String(converter.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, converter.waitFor(), log);

        // Without a separate output folder, the dated folder is created in the temporary folder
        // itself.
        assertEquals("N0000175483\tCaf\u00e9 au lait\n", Files.readString(dir.resolve("2021-03-01/NDF-RT.txt")));
    }

    @Test
    void snomedNeedsItsConceptFile(@TempDir Path dir) throws IOException {
        Path descriptions = dir.resolve("sct2_Description_Snapshot-en_INT_20200731.txt");
        Files.writeString(descriptions, "id\teffectiveTime\tactive\tmoduleId\tconceptId\tlanguageCode\ttypeId\tterm\tcaseSignificanceId\n"
                + "1\t20200731\t1\t9\t100\ten\t9\tHeart\t9\n2\t20200731\t1\t9\t200\ten\t9\tRetired\t9\n");
        Path concepts = dir.resolve("sct2_Concept_Snapshot_INT_20200731.txt");
        // Concept 200 has active 0, so its description must not appear in the output.
        Files.writeString(concepts, "id\teffectiveTime\tactive\tmoduleId\tdefinitionStatusId\n100\t20200731\t1\t9\t9\n200\t20200731\t0\t9\t9\n");
        Path out = Files.createDirectory(dir.resolve("out"));

        // The concept file is the third argument. Without it the inactive concept could not be
        // filtered out.
        CTConverter.main(new String[]{descriptions.toString(), out.toString(), concepts.toString()});
        // Only the conceptId and term columns survive, in a Description_Full-en file under the
        // folder dated from the file name.
        assertEquals("conceptId\tterm\n100\tHeart\n", Files.readString(out.resolve("2020-07-31/sct2_Description_Full-en.txt")));
    }
}
