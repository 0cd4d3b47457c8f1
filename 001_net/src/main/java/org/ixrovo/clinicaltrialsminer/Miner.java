/*
 * Runs one search of the clinical trials registry and turns the results into a report. mine builds
 * the search address from the Builder's query and downloads the zip of study XML files into the
 * output folder. It then reads each study with dom4j and adds one row per study (chosen XPath
 * columns) or one row per outcome measure. The same rows, with the header first, go to a
 * tab-separated text file and a one-sheet workbook. Progress reaches the listener through an
 * EventDispatcher, which always ends with a stopped event.
 */
package org.ixrovo.clinicaltrialsminer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.ixrovo.clinicaltrialsminer.model.Builder;

/**
 * Searches the clinical trials registry, downloads the matching study XML files into the output
 * folder and writes the report next to it: output.txt (tab separated) and output.xlsx.
 */
public class Miner
{

//--Constants-------------------------------------------------------------------

    /**
     * System property holding the address of the registry's search.
     */
    public static final String REGISTRY_PROPERTY = "miner.registry.url";
    /**
     * Used when the system property is not set.
     */
    public static final String DEFAULT_REGISTRY = "https://clinicaltrials.gov/ct2/results";
    /**
     * Report type with one row per outcome measure; any other type gives one row per study.
     */
    public static final String OUTCOMES_REPORT = "Outcomes";
    /**
     * Columns used when there is no categories file: XPaths below clinical_study.
     */
    public static final List<String> DEFAULT_CATEGORIES =
        Arrays.asList("id_info/nct_id", "brief_title", "overall_status", "phase", "condition", "enrollment");
    /**
     * The header of the outcome report, in the order of the fields that each outcome row holds.
     */
    public static final List<String> OUTCOME_COLUMNS =
        Arrays.asList("nct_id", "outcome_type", "measure", "time_frame", "description");

//--Public methods--------------------------------------------------------------

    /**
     * Query terms give an expert search (term=...); a query of URL fields (cond=...&amp;intr=...)
     * gives an advanced search. The Completed event carries the output path.
     */
    public static void mine(Builder builder, MinerListener listener)
    {
        EventDispatcher dispatcher = new EventDispatcher();
        dispatcher.add(listener);
        // Started fires before any work, and fireStopped in finally fires even when mining fails,
        // so a listener always sees both.
        dispatcher.fireStarted();
        try
        {
            String registry = System.getProperty(REGISTRY_PROPERTY, DEFAULT_REGISTRY);
            String query = builder.getQuery();
            // Quotes, brackets and apostrophes are swapped for the SearchDetails codes before the
            // query goes into the address; other characters are left as they are.
            String encoded = StringUtils.replaceEach(query, new String[] {"\"", "[", "]", "'"},
                new String[] {SearchDetails.DOUBLE_QUOTE_CODE, SearchDetails.LEFT_BRACKET_CODE,
                              SearchDetails.RIGHT_BRACKET_CODE, SearchDetails.APOSTROPHE});
            // An = anywhere in the query chooses the advanced search, and the query becomes the
            // whole parameter string; otherwise it becomes the term parameter.
            SearchDetails search = query.contains("=") ? new AdvancedSearch(registry + "?" + encoded)
                                                       : new ExpertSearch(registry + "?term=" + encoded);
            String outputPath = builder.getFilePath();
            dispatcher.fireTaskStart(search.getSearchURL().toString(), 0, 0);
            // The output path names a folder for the study files and the stem of the two report
            // files: out gives the folder out, with out.txt and out.xlsx beside it.
            List<File> studies = download(search.getSearchURL(), new File(outputPath));

            boolean outcomes = OUTCOMES_REPORT.equalsIgnoreCase(builder.getReportType());
            // The categories are read in both modes, though the outcome report uses only its fixed
            // columns.
            List<String> categories = readCategories(builder.getCsvFile());
            List<List<String>> rows = new ArrayList<>();
            // The first row is the header, so the report always has at least one row, even with no
            // studies.
            rows.add(outcomes ? OUTCOME_COLUMNS : categories);
            for (int i = 0; i < studies.size(); i++)
            {
                Element study = new SAXReader().read(studies.get(i)).getRootElement();
                dispatcher.fireTaskIncrement(studies.get(i).getName(), i + 1, studies.size());
                if (!outcomes)
                {
                    // Each category is an XPath from the study root. Several matches are joined
                    // with "; ", and no match gives an empty cell.
                    rows.add(categories.stream().map(category -> valueOf(study, category)).collect(Collectors.toList()));
                    continue;
                }
                // A study without outcomes adds no rows; each outcome fires its own Processing
                // event carrying it.
                for (OutcomeMeasure outcome : readOutcomes(study))
                {
                    MinerEvent event = new MinerEvent(MinerEvent.State.Processing, i + 1, studies.size(), outcome.getMeasure());
                    event.setSubevent(new MinerEvent.OutcomeEvent(outcome, i + 1));
                    dispatcher.fireTaskIncrement(event);
                    rows.add(Arrays.asList(outcome.getStudyId(), outcome.getType(), outcome.getMeasure(),
                                           outcome.getTimeFrame(), outcome.getDescription()));
                }
            }
            // With no studies, only the header is written, after this notice.
            if (studies.isEmpty())
            {
                dispatcher.fireTaskIncrement("No studies found for the query: " + query, 0, 0);
            }

            dispatcher.fireGenerating(outputPath + ".xlsx");
            // Values from valueOf have their whitespace, tabs included, turned into single spaces,
            // so the tab joins keep the columns apart.
            FileUtils.writeLines(new File(outputPath + ".txt"), StandardCharsets.UTF_8.name(),
                                 rows.stream().map(row -> String.join("\t", row)).collect(Collectors.toList()));
            writeExcel(rows, outcomes ? OUTCOMES_REPORT : "Studies", new File(outputPath + ".xlsx"));
            // Completed carries the path stem, with the study count as both progress and total.
            dispatcher.fireTaskCompleted(outputPath, studies.size(), studies.size());
        }
        catch (IOException | DocumentException e)
        {
            // Failures reach the caller as an unchecked IllegalStateException, after the stopped
            // event.
            throw new IllegalStateException("Mining failed: " + e.getMessage(), e);
        }
        finally
        {
            dispatcher.fireStopped();
        }
    }

//--Private methods-------------------------------------------------------------

    /**
     * The registry answers with a zip of study XML files; they are saved in the given folder.
     */
    private static List<File> download(URL url, File folder) throws IOException
    {
        // Creates the folder and any parents; this fails if a file of that name exists.
        FileUtils.forceMkdir(folder);
        List<File> studies = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(url.openStream()))
        {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
            {
                if (!entry.isDirectory())
                {
                    // Only the last part of the entry's name is kept, so every study lands
                    // directly in the folder whatever the zip's folder layout.
                    File study = new File(folder, new File(entry.getName()).getName());
                    // Files.copy reads the zip stream only to the end of the current entry, since
                    // ZipInputStream ends each entry there, and it replaces a file of the same
                    // name.
                    Files.copy(zip, study.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    studies.add(study);
                }
            }
        }
        // Sorting by File's natural order gives a fixed processing order whatever the zip order.
        studies.sort(null);
        return studies;
    }

    /**
     * The categories file lists the report's columns, separated by commas or lines.
     */
    private static List<String> readCategories(File csvFile) throws IOException
    {
        if (csvFile == null || !csvFile.isFile())
        {
            return DEFAULT_CATEGORIES;
        }
        // Runs of commas and line breaks split the text, then blank names drop out, so "a,
        // b\r\n\r\nc" gives a, b and c.
        return Arrays.stream(FileUtils.readFileToString(csvFile, StandardCharsets.UTF_8).split("[,\r\n]+"))
                     .map(String::trim).filter(StringUtils::isNotEmpty).collect(Collectors.toList());
    }

    private static List<OutcomeMeasure> readOutcomes(Element study)
    {
        String studyId = valueOf(study, "id_info/nct_id");
        List<OutcomeMeasure> outcomes = new ArrayList<>();
        for (Node node : study.selectNodes("primary_outcome | secondary_outcome"))
        {
            // The part of the element name before its underscore gives the type, primary or
            // secondary.
            outcomes.add(new OutcomeMeasure(studyId, StringUtils.substringBefore(node.getName(), "_"),
                                            valueOf(node, "measure"), valueOf(node, "time_frame"),
                                            valueOf(node, "description")));
        }
        return outcomes;
    }

    private static String valueOf(Node node, String xpath)
    {
        // normalizeSpace trims each match and collapses its inner whitespace.
        return node.selectNodes(xpath).stream().map(value -> StringUtils.normalizeSpace(value.getStringValue()))
                   .collect(Collectors.joining("; "));
    }

    private static void writeExcel(List<List<String>> rows, String sheetName, File file) throws IOException
    {
        // The stream is declared last, so after write it closes first, then the workbook.
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file))
        {
            Sheet sheet = workbook.createSheet(sheetName);
            for (int r = 0; r < rows.size(); r++)
            {
                // Row indexes match list indexes, so the header is row 0; every cell holds text,
                // numbers included.
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows.get(r).size(); c++)
                {
                    row.createCell(c).setCellValue(rows.get(r).get(c));
                }
            }
            workbook.write(out);
        }
    }
}
