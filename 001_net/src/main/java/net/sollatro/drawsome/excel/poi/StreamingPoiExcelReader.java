package net.sollatro.drawsome.excel.poi;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import net.sollatro.drawsome.excel.ExcelException;
import net.sollatro.drawsome.excel.ExcelQuery;
import net.sollatro.drawsome.excel.ExcelQueryResults;
import net.sollatro.drawsome.excel.ExcelReader;
import net.sollatro.drawsome.excel.ExcelSheet;
import net.sollatro.drawsome.excel.ExcelVersion;
import net.sollatro.drawsome.xml.DomHelpers;
import net.sollatro.drawsome.xml.XmlFactory;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.model.SharedStrings;
import org.apache.poi.xssf.model.StylesTable;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Provides reading capabilities for {@literal xlsx} files using {@link org.apache.poi.xssf.eventusermodel.XSSFReader}.
 */
public final class StreamingPoiExcelReader implements ExcelReader
{
    private static final String SS_NS_PREFIX = "ss";
    private static final String SS_NS_URI = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";

    private static final String DATE_1904_ATTRIBUTE = "date1904";
    private static final String DATE_1904_FLAG = "1";
    private static final String NAME_ATTRIBUTE = "name";
    private static final String STATE_ATTRIBUTE = "state";

    @Nonnull
    private final OPCPackage opcPackage;

    @Nonnull
    private final Map<String, StreamingPoiExcelSheet> sheetLookup;
    @Nonnull
    private final List<StreamingPoiExcelSheet> sheets;

    private StreamingPoiExcelReader(@Nonnull OPCPackage opcPackage, @Nonnull Map<String, StreamingPoiExcelSheet> sheetLookup, @Nonnull List<StreamingPoiExcelSheet> sheets)
    {
        this.opcPackage = opcPackage;
        this.sheetLookup = sheetLookup;
        this.sheets = sheets;
    }

    /**
     * Creates a new instance of {@link ExcelReader} that provide intermediate representations for the {@link ExcelSheet}
     * contained in the given file.
     *
     * @param file The path to the {@literal xlsx} workbook.
     * @return The Excel file reader.
     * @throws ExcelException                 If any I/O issues occur when loading the workbook.
     * @throws NullPointerException           If no {@literal file} is given.
     */
    @Nonnull
    public static ExcelReader newInstance(@Nonnull Path file) throws ExcelException
    {
        return newInstance(file, null);
    }

    /**
     * Creates a new instance of {@link ExcelReader} that provide intermediate representations for the {@link ExcelSheet}
     * contained in the given file.
     *
     * @param file    The path to the {@literal xlsx} workbook.
     * @param factory The {@link XmlFactory} that provides the different tools required for reading the Excel workbook
     *                files.
     * @return The Excel file reader.
     * @throws ExcelException                 If any I/O issues occur when loading the workbook.
     * @throws NullPointerException           If no {@literal file} is given.
     */
    @Nonnull
    public static ExcelReader newInstance(@Nonnull Path file, @Nullable XmlFactory factory) throws ExcelException
    {
        // Fail before opening anything, so no package is left open on a null path.
        Objects.requireNonNull(file);

        OPCPackage opcPackage;

        try
        {
            // Open the file for reading only
            opcPackage = OPCPackage.open(file.toFile(), PackageAccess.READ);
        }
        catch (InvalidFormatException exception)
        {
            throw new ExcelException("Failed to open the Excel file.", exception);
        }

        // A null factory falls back to the default, so both public overloads end up with a usable
        // factory.
        if (factory == null)
        {
            factory = XmlFactory.getDefault();
        }

        try
        {
            return newInstance(opcPackage, factory);
        }
        catch (Exception exception)
        {
            // Properly close the package
            try
            {
                // Any failure, checked or runtime, releases the package before it propagates. A
                // failure while closing is dropped, so the original exception is the one rethrown.
                opcPackage.close();
            }
            catch (IOException ignored)
            {
                // Do nothing
            }

            // Rethrowing a variable typed Exception compiles because the try block can only throw
            // unchecked exceptions.
            throw exception;
        }
    }

    /**
     * Creates a new instance of {@link ExcelReader} that provide intermediate representations for the {@link ExcelSheet}
     * contained in the given file.
     * <p>
     * The OPC-packaging will automatically be closed once the instance is closed. In case this method throws an
     * {@link ExcelException}, the package shall be closed manually.
     *
     * @param opcPackage The package that represent the workbook and its contents.
     * @param factory    The {@link XmlFactory} that provides the different tools required for reading the Excel workbook
     *                   files.
     * @return The newly created {@link ExcelReader}.
     * @throws ExcelException If any I/O issues occur when loading the workbook.
     */
    @Nonnull
    private static StreamingPoiExcelReader newInstance(@Nonnull OPCPackage opcPackage, @Nonnull XmlFactory factory)
    {
        try
        {
            XSSFReader reader = new XSSFReader(opcPackage);

            SharedStrings stringsTable = reader.getSharedStringsTable();
            StylesTable stylesTable = reader.getStylesTable();

            // Determine the workbook's properties and information
            boolean use1904Dates = use1904Dates(factory, reader);
            Map<String, Boolean> visibilityLookup = getSheetVisibility(factory, reader);

            // The cast exposes the part URI and the sheet name of each entry alongside its stream.
            XSSFReader.SheetIterator sheetIterator = (XSSFReader.SheetIterator) reader.getSheetsData();

            // Multiple sheets may be linked to one URI, so instances are reused per URI instead of creating another
            // sheet for the same part.
            Map<URI, StreamingPoiExcelSheet> sheetUriLookup = new HashMap<>();

            Map<String, StreamingPoiExcelSheet> sheetNameLookup = new LinkedHashMap<>();
            List<StreamingPoiExcelSheet> sheets = new ArrayList<>();

            // Counts every iterator entry, including ones that reuse an existing sheet, so an
            // index follows entry order in the workbook.
            int sheetIndex = 0;

            while (sheetIterator.hasNext())
            {
                // next() has to run first in every pass, because getSheetPart and getSheetName
                // below describe the entry it just returned.
                InputStream sheetStream = sheetIterator.next();

                URI sheetUri = sheetIterator.getSheetPart().getPartName().getURI();
                StreamingPoiExcelSheet sheet = sheetUriLookup.get(sheetUri);

                if (sheet == null)
                {
                    String sheetName = sheetIterator.getSheetName();

                    // Only the first entry for a URI creates an instance, and it keeps that
                    // entry's index and name; later entries for the same URI reuse it.
                    sheet = new StreamingPoiExcelSheet(sheetIndex,
                            sheetName,
                            sheetStream,
                            stringsTable,
                            stylesTable,
                            factory);

                    // Names missing from the workbook's sheet list default to hidden.
                    boolean visible = visibilityLookup.getOrDefault(sheetName, false);
                    sheet.setVisible(visible);
                    sheet.setUse1904Dates(use1904Dates);

                    sheetUriLookup.put(sheetUri, sheet);
                }

                // The same instance can land in the sheets list more than once. In the name map,
                // the first sheet registered under a name wins.
                StreamingPoiExcelSheet finalSheet = sheet;
                sheetNameLookup.putIfAbsent(sheet.getName(), finalSheet);
                sheets.add(finalSheet);

                sheetIndex += 1;
            }

            return new StreamingPoiExcelReader(opcPackage, sheetNameLookup, sheets);
        }
        catch (InvalidFormatException exception)
        {
            String message = "The given file could be interpreted as an XLSX file.";
            throw new ExcelException(message, exception);
        }
        catch (XMLStreamException exception)
        {
            String message = "Failed to read the sheet data.";
            throw new ExcelException(message, exception);
        }
        catch (IOException | OpenXML4JException exception)
        {
            String message = "Failed to open the Excel file.";
            throw new ExcelException(message, exception);
        }
    }

    /**
     * Checks whether the given workbook uses the 1904 dates convention.
     *
     * @param factory The {@link XmlFactory} that provides the different tools required for reading the Excel workbook
     *                files.
     * @param reader  The XLSX file reader.
     * @return Whether the 1904 dates are used in the workbook.
     * @throws ExcelException If any I/O issues occur when loading the workbook.
     */
    private static boolean use1904Dates(@Nonnull XmlFactory factory, @Nonnull XSSFReader reader)
    {
        try
        {
            NodeList propertyNodes = getNodeList(factory, reader.getWorkbookData(), "/ss:workbook/ss:workbookPr");
            Node propertyNode = DomHelpers.single(propertyNodes);

            String date1904Value = DomHelpers.attribute(propertyNode, DATE_1904_ATTRIBUTE);

            // Only the exact value "1" counts as set. An absent attribute or any other value
            // yields false.
            return Objects.equals(date1904Value, DATE_1904_FLAG);
        }
        catch (XPathExpressionException | IOException | InvalidFormatException exception)
        {
            String message = "Failed to search for the workbook properties.";
            throw new ExcelException(message, exception);
        }
    }

    /**
     * Determines the visibility information of the sheets, given by the workbook, the sheet names being the keys. Each
     * sheet has an assigned visibility state:
     * <ul>
     *     <li><b>visible</b> sheets are identified with {@literal true}.</li>
     *     <li><b>hidden</b> sheets are identified with {@literal false}.</li>
     * </ul>
     *
     * @param factory The {@link XmlFactory} that provides the different tools required for reading the Excel workbook
     *                files.
     * @param reader  The XLSX file reader.
     * @return The sheet visibility mappings.
     * @throws ExcelException If any I/O issues occur when loading the workbook.
     */
    @Nonnull
    private static Map<String, Boolean> getSheetVisibility(@Nonnull XmlFactory factory, @Nonnull XSSFReader reader)
    {
        try
        {
            Map<String, Boolean> visibilityLookup = new HashMap<>();
            // The ss prefix resolves through SimpleNamespaceContext to the SpreadsheetML namespace
            // that the workbook elements are in.
            NodeList sheetNodes = getNodeList(factory, reader.getWorkbookData(), "/ss:workbook/ss:sheets/ss:sheet");

            for (Node sheetNode : DomHelpers.iterable(sheetNodes))
            {
                String name = DomHelpers.attribute(sheetNode, NAME_ATTRIBUTE);
                String state = DomHelpers.attribute(sheetNode, STATE_ATTRIBUTE);

                // Any non-set state implies, that it is visible
                boolean isVisible = state == null || "visible".equals(state);

                // A repeated name overwrites the earlier entry, so the last sheet node with that
                // name decides.
                visibilityLookup.put(name, isVisible);
            }

            return visibilityLookup;
        }
        catch (XPathExpressionException | IOException | InvalidFormatException exception)
        {
            String message = "Failed to determine the sheet visibility.";
            throw new ExcelException(message, exception);
        }
    }

    /**
     * Collects a specific list of {@link Node}s from the source.
     *
     * @param factory The {@link XmlFactory} that provides the different tools required for reading the Excel workbook
     *                files.
     * @param source  The input stream that is iterated.
     * @param query   The XPath query identifying the selection.
     * @return The collected list of nodes.
     * @throws XPathExpressionException If the query can't be parsed.
     */
    @Nonnull
    private static NodeList getNodeList(@Nonnull XmlFactory factory, @Nonnull InputStream source, @Nonnull String query) throws XPathExpressionException
    {
        XPath xpath = factory.newXPathFactory().newXPath();
        // Without this context, the ss prefix used in the queries would have no namespace binding.
        xpath.setNamespaceContext(new SimpleNamespaceContext());

        XPathExpression xPathExpression = xpath.compile(query);
        InputSource inputSource = new InputSource(source);

        // The result is read as a node set, so only queries that select nodes fit here.
        return (NodeList) xPathExpression.evaluate(inputSource, XPathConstants.NODESET);
    }

    @Override
    @Nonnull
    public ExcelVersion getWorkbookVersion()
    {
        // Always the same value, since this reader only opens xlsx packages.
        return ExcelVersion.EXCEL_2007;
    }

    @Override
    @Nullable
    public ExcelSheet getSheet(@Nonnull String sheetName)
    {
        return this.sheetLookup.get(sheetName);
    }

    @Override
    @Nonnull
    public ExcelSheet getSheet(int index)
    {
        // Positions follow workbook order. One instance can sit at several positions when entries
        // share a part.
        if (index < 0 || index >= this.sheets.size())
        {
            throw new IllegalArgumentException("No sheet found at the given index");
        }
        return this.sheets.get(index);
    }

    @Override
    @Nonnull
    public Collection<ExcelSheet> getSheets()
    {
        // Read-only view over the internal list, not a copy.
        return Collections.unmodifiableList(this.sheets);
    }

    @Override
    @Nonnull
    public ExcelQuery.Builder newQueryBuilder(@Nonnull ExcelSheet sheet)
    {
        return ExcelQuery.builder(sheet);
    }

    @Override
    @Nonnull
    public ExcelQueryResults executeQuery(@Nonnull ExcelQuery query)
    {
        Objects.requireNonNull(query);

        // Membership is decided by contains on this reader's own list, so a sheet from a different
        // reader is rejected.
        if (!isSheetInWorkbook(query.getSheet()))
        {
            throw new IllegalArgumentException("Attempting to query a sheet from another workbook.");
        }

        return new PoiExcelQueryResults(this, query);
    }

    /**
     * Checks whether the exercised {@link ExcelSheet} is part of the sheets contained in the current workbook. Other
     * sheets for the same version can't be queried from this workbook.
     *
     * @param sheet The {@link ExcelSheet} to query.
     * @return Whether the given sheet is defined in the current workbook.
     */
    private boolean isSheetInWorkbook(@Nonnull ExcelSheet sheet)
    {
        if (!(sheet instanceof StreamingPoiExcelSheet))
        {
            return false;
        }

        StreamingPoiExcelSheet sheetImpl = (StreamingPoiExcelSheet) sheet;
        return this.sheets.contains(sheetImpl);
    }

    @Override
    public void close() throws ExcelException
    {
        // Every sheet and then the package are closed, even if earlier steps fail. Only the first
        // failure is reported, wrapped in an ExcelException. Sheets go first because their streams
        // were read from the package.
        Exception first = null;

        for (StreamingPoiExcelSheet reader : this.sheets)
        {
            try
            {
                reader.close();
            }
            catch (XMLStreamException exception)
            {
                if (first == null)
                {
                    first = exception;
                }
            }
        }

        try
        {
            this.opcPackage.close();
        }
        catch (IOException exception)
        {
            if (first == null)
            {
                first = exception;
            }
        }

        if (first != null)
        {
            throw new ExcelException("Failed to close the Excel reader.", first);
        }
    }

    /**
     * Naive implementation of the {@link javax.xml.namespace.NamespaceContext} for PoI XML documents.
     */
    private static class SimpleNamespaceContext implements NamespaceContext
    {
        @Override
        @Nonnull
        public String getNamespaceURI(@Nonnull String prefix)
        {
            // Unbound prefixes map to NULL_NS_URI rather than null, as the NamespaceContext
            // contract asks.
            switch (prefix)
            {
                case XMLConstants.XML_NS_PREFIX:
                    return XMLConstants.XML_NS_URI;
                case XMLConstants.XMLNS_ATTRIBUTE:
                    return XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
                case SS_NS_PREFIX:
                    return SS_NS_URI;
                default:
                    return XMLConstants.NULL_NS_URI;
            }
        }

        @Override
        @Nullable
        public String getPrefix(@Nonnull String namespaceURI)
        {
            switch (namespaceURI)
            {
                case XMLConstants.XML_NS_URI:
                    return XMLConstants.XML_NS_PREFIX;
                case XMLConstants.XMLNS_ATTRIBUTE_NS_URI:
                    return XMLConstants.XMLNS_ATTRIBUTE;
                case SS_NS_URI:
                    return SS_NS_PREFIX;
                default:
                    return null;
            }
        }

        @Override
        @Nonnull
        public Iterator<String> getPrefixes(@Nonnull String namespaceURI)
        {
            // Each URI has at most one prefix here, so the iterator yields a single element.
            return Collections.singleton(this.getPrefix(namespaceURI)).iterator();
        }
    }
}
