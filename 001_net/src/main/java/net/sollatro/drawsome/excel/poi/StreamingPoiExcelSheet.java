/*
 * Reads one worksheet of an XLSX workbook as a forward-only stream of StAX events, building row,
 * cell and column objects only as far as the caller asks. Every event goes through handleEvent,
 * which buffers character data and sends start and end elements in the spreadsheetML namespace to
 * per-tag handlers. Those handlers share mutable cursor state: the current row, cell and column
 * position, plus the text and inline-string buffers. getFirstRowIndex and getRow advance the same
 * reader, so the dimension is only found if it is asked for before the sheet data has been passed,
 * and rows must be requested in ascending order. Shared strings and styles are looked up in
 * workbook-level tables given to the constructor, and the 1904-date flag is copied into each cell
 * when that cell is created.
 */
package net.sollatro.drawsome.excel.poi;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import net.sollatro.drawsome.excel.ExcelCell;
import net.sollatro.drawsome.excel.ExcelColumn;
import net.sollatro.drawsome.excel.ExcelException;
import net.sollatro.drawsome.excel.ExcelRow;
import net.sollatro.drawsome.excel.ExcelSheet;
import net.sollatro.drawsome.utils.StringSupport;
import net.sollatro.drawsome.xml.XmlFactory;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.model.SharedStrings;
import org.apache.poi.xssf.model.StylesTable;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

/**
 * A worksheet in an Microsoft Excel workbook that reads the cell contents using a streaming API, without
 * keeping the whole file in memory.
 *
 */
final class StreamingPoiExcelSheet implements ExcelSheet {

    /**
     * Attribute names are QNames with no namespace, so they match the unprefixed attributes of
     * spreadsheetML elements; on a row element "r" holds the 1-based row number.
     */
    @Nonnull
    private static final QName ROW_NUMBER_NAME = new QName("r");

    @Nonnull
    private static final QName HIDDEN_NAME = new QName("hidden");

    @Nonnull
    private static final QName WIDTH_NAME = new QName("width");

    @Nonnull
    private static final QName MIN_NAME = new QName("min");

    @Nonnull
    private static final QName MAX_NAME = new QName("max");

    /**
     * Same local name as ROW_NUMBER_NAME, but on a c element it holds an A1-style reference such
     * as "C7".
     */
    @Nonnull
    private static final QName CELL_REF_NAME = new QName("r");

    @Nonnull
    private static final QName TYPE_NAME = new QName("t");

    @Nonnull
    private static final QName STYLE_NAME = new QName("s");

    @Nonnull
    private static final QName DIMENSION_REF_NAME = new QName("ref");

    /**
     * Used by CellCoordinate.fromRef to find where the column letters of a reference end and the
     * row digits begin.
     */
    @Nonnull
    private static final char[] DIGIT_CHARACTERS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    private final int index;

    @Nonnull
    private final String name;

    @Nonnull
    private final SharedStrings stringsTable;

    @Nonnull
    private final StylesTable stylesTable;

    @Nonnull
    private final XMLEventReader reader;

    /**
     * Text of the innermost element seen since the last tag; handleEvent clears it on every start
     * and end tag.
     */
    @Nonnull
    private final StringBuilder characters = new StringBuilder();

    /**
     * Concatenated text of the t elements inside the current is element, collected across rich
     * text runs and read when is closes.
     */
    @Nonnull
    private final StringBuilder inlineString = new StringBuilder();

    /**
     * True between the start and end of rPh, so that t text inside it is left out of the inline
     * string.
     */
    private boolean phoneticText;

    /**
     * Indexed by 0-based column position; filled from col elements, with any gaps padded by
     * default columns so that list position matches column index.
     */
    @Nonnull
    private final List<StreamingPoiExcelColumn> columns = new ArrayList<>();

    private boolean use1904Dates;

    private boolean visible;

    /**
     * Row whose cells are being collected; replaced at each row start and returned by getRow when
     * its index matches.
     */
    @Nullable
    private StreamingPoiExcelRow currentRow;

    /**
     * 0-based index of the last row started; -1 before any row has been read, which lets getRow(0)
     * proceed.
     */
    private int currentRowIndex = -1;

    /**
     * Stays -1 until the worksheet end tag is processed.
     */
    private int lastRowIndex = -1;

    /**
     * Set by the row end handler and reset by readNextRow; it is what stops the read loop after
     * one row.
     */
    private boolean rowComplete;

    @Nullable
    private StreamingPoiExcelCell currentCell;

    /**
     * Column used for cells that have no reference; reset to 0 at each row start and incremented
     * at each cell end.
     */
    private int currentColumnIndex;

    @Nullable
    private Dimension dimension;

    /**
     * Set when the dimension tag ends or sheetData starts; it stops setDimension from reading
     * further.
     */
    private boolean dimensionComplete;

    /**
     * Initializes a new instance of the {@code StreamingPoiExcelSheet} class.
     *
     * @param index the sheet index in the workbook.
     * @param name the sheet name.
     * @param data the input stream to the sheet XML document.
     * @param stringsTable the strings table for the workbook.
     * @param stylesTable the workbook styles table.
     * @param factory the XML factory to use.
     */
    StreamingPoiExcelSheet(
            int index,
            @Nonnull String name,
            @Nonnull InputStream data,
            @Nonnull SharedStrings stringsTable,
            @Nonnull StylesTable stylesTable,
            @Nonnull XmlFactory factory
    ) throws XMLStreamException {
        super();

        this.index = index;
        this.name = name;
        this.stringsTable = stringsTable;
        this.stylesTable = stylesTable;

        // Nothing is read here; the event reader pulls from the stream only when handleEvent is
        // fed by setDimension or readNextRow.
        XMLInputFactory inputFactory = factory.newXMLInputFactory();
        this.reader = inputFactory.createXMLEventReader(data);
    }

    /**
     * Gets the 0-based index of the sheet in the workbook.
     *
     * @return the 0-based index of the sheet in the workbook.
     */
    @Override
    public int getIndex() {
        return this.index;
    }

    /**
     * Gets the name of the sheet.
     *
     * @return the name of the sheet.
     */
    @Nonnull
    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Gets a value indicating whether the sheet is visible.
     *
     * @return {@code true} if the sheet is visible; otherwise, {@code false}.
     */
    @Override
    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Sets a value indicating whether the sheet is visible.
     *
     * @param visible {@code true} if the sheet is visible; otherwise, {@code false}.
     */
    void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Sets a value indicating whether the workbook uses the 1904 dates system.
     *
     * @param use1904Dates {@code true} if the workbook uses the 1904 dates system; otherwise, {@code false}.
     */
    void setUse1904Dates(boolean use1904Dates) {
        this.use1904Dates = use1904Dates;
    }

    /**
     * Gets the 0-based index of the first row with values on it. Null and blank rows at the beginning of
     * the sheet are included.
     *
     * @return the 0-based index of the first row with values in it.
     */
    @Override
    public int getFirstRowIndex() {
        // The first call reads forward to the end of the dimension tag or the start of sheetData;
        // later calls reuse the stored dimension and read nothing.
        if (this.dimension == null) {
            this.setDimension();
        }

        // For a ref of "B3:F20" the start row is 3 in the file, stored 0-based, so 2 is returned;
        // with no dimension tag the result is 0.
        return this.dimension == null ? 0 : this.dimension.getStart().getRow();
    }

    /**
     * Determines the dimensions of the sheet. The document is only read until the end of the dimension tag or
     * the start of the sheet data.
     */
    private void setDimension() {
        try {
            // Events read here go through the normal handler, so col elements that come before
            // sheetData are recorded as a side effect; the loop also stops at the end of the
            // stream.
            while (!this.dimensionComplete && this.reader.hasNext()) {
                this.handleEvent(this.reader.nextEvent());
            }
        }
        catch (XMLStreamException exception) {
            final String message = "Failed to determine the dimensions of the sheet.";
            throw new ExcelException(message, exception);
        }
    }

    /**
     * Gets the 0-based index of the last row with values on it. Null and blank rows at the end of the sheet
     * are included.
     *
     * @return the 0-based index of the last row with values on it. Returns -1 until the end of the sheet has
     *     been read.
     */
    @Override
    public int getLastRowIndex() {
        return this.lastRowIndex;
    }

    /**
     * Gets the row with the specified 0-based index.
     *
     * <p>Since this is a streaming reader, rows can only be read once. Rows must be read in order of
     * increasing index. An exception will be thrown if this method is subsequently called with an index
     * less than the value of the last call.</p>
     *
     * @param rowIndex the 0-based index of the row to get, in ascending order.
     * @return the row with the specified 0-based index; or {@code null} if the row does not exist.
     */
    @Override
    @Nullable
    public ExcelRow getRow(int rowIndex) {
        // currentRowIndex is the last row read, so asking again for that same index returns the
        // stored row without reading anything.
        if (rowIndex < this.currentRowIndex) {
            final String message = "Rows can only be read in order when using a streaming reader.";
            throw new IllegalArgumentException(message);
        }

        // readNextRow returns false only when the stream ends without another row, which ends the
        // loop.
        while (this.currentRowIndex < rowIndex && this.readNextRow()) {
            // Continue processing until we reach the requested row or the end of the sheet.
        }

        // When numbering skips the requested index, e.g. asking for 4 when the file goes from
        // index 3 to 6, the loop stops at 6 and null is returned; a later call for 6 then returns
        // that stored row.
        return rowIndex == this.currentRowIndex ? this.currentRow : null;
    }

    /**
     * Reads the next row from the sheet XML document.
     *
     * @return {@code true} if a complete row was read; otherwise, {@code false}.
     */
    private boolean readNextRow() {
        try {
            // Reset so that only a row end met during this call counts; column, dimension and
            // other events along the way are still handled.
            this.rowComplete = false;
            while (!this.rowComplete && this.reader.hasNext()) {
                this.handleEvent(this.reader.nextEvent());
            }

            // False means the stream ended before another row closed.
            return this.rowComplete;
        }
        catch (XMLStreamException exception) {
            final String message = "Failed to read the next row from the sheet.";
            throw new ExcelException(message, exception);
        }
    }

    /**
     * Handles an XML event from the sheet XML document.
     *
     * @param nextEvent the next XML event to process.
     */
    private void handleEvent(@Nonnull XMLEvent nextEvent) {
        // One element's text can arrive in several CHARACTERS events, so each piece is appended
        // rather than replacing the buffer.
        if (nextEvent.getEventType() == XMLStreamConstants.CHARACTERS) {
            final Characters text = nextEvent.asCharacters();
            this.characters.append(text);
        }
        else if (nextEvent.getEventType() == XMLStreamConstants.START_ELEMENT) {
            final StartElement startElement = nextEvent.asStartElement();

            // Clearing at every start tag drops whitespace and text between tags, so at an end tag
            // the buffer holds only the innermost element's text.
            this.characters.setLength(0);
            // Elements outside the spreadsheetML namespace still clear the buffer but trigger no
            // handler.
            if (StreamingPoiExcelSheet.isSpreadsheetTag(startElement.getName())) {
                this.processStartElement(startElement);
            }
        }
        else if (nextEvent.getEventType() == XMLStreamConstants.END_ELEMENT) {
            final EndElement endElement = nextEvent.asEndElement();
            if (StreamingPoiExcelSheet.isSpreadsheetTag(endElement.getName())) {
                this.processEndElement(endElement);
            }

            // Cleared only after the end handler has read the buffer, so text after a closing tag
            // cannot join the next value.
            this.characters.setLength(0);
        }
    }

    /**
     * Processes an start element from the XML document.
     *
     * @param startElement the element to process.
     */
    private void processStartElement(@Nonnull StartElement startElement) {
        final String tagName = startElement.getName().getLocalPart();
        // Tags not listed are ignored; because sheetData ends the header, reaching it also stops
        // dimension reading when the sheet has no dimension tag.
        switch (tagName) {
            case "row":
                this.processStartRow(startElement);
                break;
            case "col":
                this.processStartColumn(startElement);
                break;
            case "c":
                this.processStartCell(startElement);
                break;
            case "dimension":
                this.processStartDimension(startElement);
                break;
            case "sheetData":
                this.dimensionComplete = true;
                break;
            case "is":
                // Each inline string starts from an empty buffer so that runs from an earlier cell
                // are not carried over.
                this.inlineString.setLength(0);
                break;
            case "rPh":
                this.phoneticText = true;
                break;
        }
    }

    /**
     * Processes the start of a new row.
     *
     * @param startElement the row element to process.
     */
    private void processStartRow(@Nonnull StartElement startElement) {
        final Attribute rowNumAttribute = startElement.getAttributeByName(StreamingPoiExcelSheet.ROW_NUMBER_NAME);
        if (rowNumAttribute == null) {
            // Rows without a row number follow the previous row.
            ++this.currentRowIndex;
        }
        else {
            // The r attribute is 1-based, so r="5" gives index 4; rows left out of the document
            // simply never become the current row.
            this.currentRowIndex = Integer.parseInt(rowNumAttribute.getValue()) - 1;
        }

        // Cells in this row that have no reference count from column A.
        this.currentColumnIndex = 0;
        this.currentRow = new StreamingPoiExcelRow(this.currentRowIndex);

        // Unlike cells, a row without an s attribute gets no style, because getRowStyle has no
        // default fallback.
        final CellStyle style = this.getRowStyle(startElement);
        if (style != null) {
            this.currentRow.setStyle(new PoiExcelStyle(null, style));
        }
    }

    /**
     * Gets the style of the row represented by the specified row element.
     *
     * @param startElement the row element to read.
     * @return the style of the row represented by the specified row element; or {@code null} if the row does
     *     not have a style applied.
     */
    @Nullable
    private CellStyle getRowStyle(@Nonnull StartElement startElement) {
        // The s attribute is an index into the workbook's cell formats, e.g. s="3" selects the
        // fourth entry of the styles table.
        final Attribute styleAttribute = startElement.getAttributeByName(StreamingPoiExcelSheet.STYLE_NAME);
        final String styleString = styleAttribute == null ? null : styleAttribute.getValue();

        if (styleString != null) {
            final int styleIndex = Integer.parseInt(styleString);
            return this.stylesTable.getStyleAt(styleIndex);
        }

        return null;
    }

    /**
     * Processes the start of a new column.
     *
     * @param startElement the column element to process.
     */
    private void processStartColumn(@Nonnull StartElement startElement) {
        // Both "1" and "true" count as hidden; any other value, or a missing attribute, leaves the
        // column visible.
        final Attribute hiddenAttribute = startElement.getAttributeByName(StreamingPoiExcelSheet.HIDDEN_NAME);
        final boolean hidden = hiddenAttribute != null &&
                StringSupport.equalsAny(hiddenAttribute.getValue(), "1", "true");

        final Attribute widthAttribute = startElement.getAttributeByName(StreamingPoiExcelSheet.WIDTH_NAME);
        // Width is given in character units and multiplied by 256, truncating the result, so
        // width="8.43" becomes 2158; a missing width gives 0.
        final int width = widthAttribute == null ? 0 : (int) (Double.parseDouble(widthAttribute.getValue()) * 256.0);

        final Attribute minAttribute = startElement.getAttributeByName(StreamingPoiExcelSheet.MIN_NAME);
        final Attribute maxAttribute = startElement.getAttributeByName(StreamingPoiExcelSheet.MAX_NAME);

        // min and max are 1-based and inclusive; max is clamped to the last column index of the
        // Excel 2007 format, 16383, so a range ending past it stops there.
        final int min = Integer.parseInt(minAttribute.getValue()) - 1;
        final int max = Math.min(
                Integer.parseInt(maxAttribute.getValue()) - 1,
                SpreadsheetVersion.EXCEL2007.getLastColumnIndex());

        // Fill any columns that are not defined before the range.
        while (this.columns.size() < min) {
            // Example: with two columns already known and min="5" (index 4), default visible
            // zero-width columns are added at indices 2 and 3.
            this.columns.add(new StreamingPoiExcelColumn(this.columns.size(), false, 0));
        }

        // Add a column for each index in the range.
        for (int columnIndex = min; columnIndex <= max; columnIndex++) {
            // Columns are appended, so each one lands at its own index when the range starts at or
            // after the list's current size; every column in the range shares the same hidden flag
            // and width.
            final StreamingPoiExcelColumn column = new StreamingPoiExcelColumn(columnIndex, hidden, width);
            this.columns.add(column);
        }
    }

    /**
     * Processes the start of a new cell.
     *
     * @param startElement the cell element to process.
     */
    private void processStartCell(@Nonnull StartElement startElement) {
        final Attribute refAttribute = startElement.getAttributeByName(StreamingPoiExcelSheet.CELL_REF_NAME);
        // A reference such as "C7" gives column "C"; a cell with no r attribute keeps the running
        // column index from earlier cells.
        final CellCoordinate coordinates = refAttribute == null ? null : CellCoordinate.fromRef(refAttribute.getValue());

        // Empty cells may be left out of the document, so take the column index from the cell reference when
        // there is one.
        if (coordinates != null) {
            // For "C7", convertColStringToIndex gives 2, overriding the running count.
            this.currentColumnIndex = coordinates.getColumnIndex();
        }

        // A cell beyond the declared columns gets a fresh visible zero-width column, which is not
        // added to the columns list.
        final StreamingPoiExcelColumn column = this.currentColumnIndex >= this.columns.size()
                ? new StreamingPoiExcelColumn(this.currentColumnIndex, false, 0)
                : this.columns.get(this.currentColumnIndex);

        // The row created by the last row start becomes the cell's parent.
        assert this.currentRow != null;
        // The 1904 flag is copied when the cell is made, so setUse1904Dates affects only cells
        // created after it is called.
        this.currentCell = new StreamingPoiExcelCell(this.currentRow, column, this.use1904Dates);

        final CellStyle style = this.getCellStyle(startElement);
        if (style != null) {
            this.currentCell.setStyle(new PoiExcelStyle(null, style));
        }

        // The type must be set here, before the value arrives, because getRawValue reads it to
        // decide how to decode the v and is text.
        this.currentCell.setType(this.getCellType(startElement));
    }

    /**
     * Gets the style of the cell represented by the specified cell element.
     *
     * @param startElement the cell element to read.
     * @return the style of the cell represented by the specified cell element; or {@code null} if the cell
     *     does not have a style applied.
     */
    @Nullable
    private CellStyle getCellStyle(@Nonnull StartElement startElement) {
        // Same lookup as getRowStyle: s="3" selects the fourth style in the table.
        final Attribute styleAttribute = startElement.getAttributeByName(StreamingPoiExcelSheet.STYLE_NAME);
        final String styleString = styleAttribute == null ? null : styleAttribute.getValue();

        if (styleString != null) {
            final int styleIndex = Integer.parseInt(styleString);
            return this.stylesTable.getStyleAt(styleIndex);
        }

        // Unlike rows, a cell without s falls back to style 0, the workbook's default format,
        // whenever the table has at least one style.
        if (this.stylesTable.getNumCellStyles() > 0) {
            // Return the default cell style if a specific style is not specified.
            return this.stylesTable.getStyleAt(0);
        }

        return null;
    }

    /**
     * Gets the type of the cell represented by the specified cell element.
     *
     * @param startElement the cell element to read.
     * @return the type of the cell represented by the specified cell element.
     */
    @Nullable
    private String getCellType(@Nonnull StartElement startElement) {
        // Typical values are "s" for a shared string, "inlineStr", "n", "b", "e" and "str"; a
        // missing t is passed on as null.
        final Attribute typeAttribute = startElement.getAttributeByName(StreamingPoiExcelSheet.TYPE_NAME);
        return typeAttribute == null ? null : typeAttribute.getValue();
    }

    /**
     * Processes the dimension element and sets the dimension variable.
     *
     * @param startElement the element to process.
     */
    private void processStartDimension(@Nonnull StartElement startElement) {
        final Attribute refAttribute = startElement.getAttributeByName(StreamingPoiExcelSheet.DIMENSION_REF_NAME);
        final String ref = refAttribute == null ? null : refAttribute.getValue();

        // Returning without setting the field leaves getFirstRowIndex to report 0.
        if (ref == null) {
            // Without a reference, the dimension is left unset.
            return;
        }

        // "A1:D10" gives start A1 and end D10, while a single cell such as "A1" gives a dimension
        // with no end.
        Dimension workingDimension = Dimension.fromRef(ref);
        if (workingDimension == null) {
            // Fall back to a dimension starting at A1 if the reference can't be parsed.
            final CellCoordinate startCell = new CellCoordinate("A", 0);
            // The fallback starts at column A, row index 0, so getFirstRowIndex then reports 0.
            workingDimension = new Dimension(startCell, null);
        }

        this.dimension = workingDimension;
    }

    /**
     * Processes the end of an element in the sheet XML document.
     *
     * @param endElement the element to process.
     */
    private void processEndElement(@Nonnull EndElement endElement) {
        final String tagName = endElement.getName().getLocalPart();
        switch (tagName) {
            case "v":
                // Cell values are held in 'v' elements; inline string text is held in 't' elements.
                this.processEndValue();
                break;
            case "t":
                if (!this.phoneticText) {
                    // Text of t inside rPh is phonetic guide text and is skipped, so only the
                    // visible runs build the inline string.
                    this.inlineString.append(this.characters);
                }
                break;
            case "rPh":
                this.phoneticText = false;
                break;
            case "is":
                if (this.currentCell != null) {
                    // The inline string is decoded when is closes, once all of its runs have been
                    // collected; currentCell has the type "inlineStr" by then.
                    this.currentCell.setRawValue(this.getRawValue(this.inlineString.toString()));
                }
                break;
            case "row":
                this.processEndRow();
                break;
            case "c":
                this.processEndCell();
                break;
            case "f":
                // The f text becomes the cell's formula; the cached result, if present, arrives
                // separately through a v element.
                this.processEndFormula();
                break;
            case "dimension":
                this.processEndDimension();
                break;
            case "worksheet":
                // The worksheet end tag is the only place where lastRowIndex is set.
                this.processEndWorksheet();
                break;
        }
    }

    /**
     * Processes the value of a cell.
     */
    private void processEndValue() {
        if (this.currentCell == null) {
            // Values outside of a cell are ignored.
            return;
        }

        // At the v end tag the buffer holds exactly the v text, because it was cleared at the v
        // start tag.
        final String value = this.characters.toString();
        this.currentCell.setRawValue(this.getRawValue(value));
    }

    /**
     * Gets the raw cell value from the characters in the specified cell value element.
     *
     * @param value the characters read from the value element.
     * @return the raw cell value.
     */
    @Nullable
    private String getRawValue(@Nullable String value) {
        assert this.currentCell != null;
        // A cell with no t attribute keeps its text as it is, which covers plain numbers.
        final String cellType = this.currentCell.getCellType();
        if (cellType == null) {
            return value;
        }

        // Only the plain text of rich text strings is kept.
        switch (cellType) {
            case "s":
                if (StringSupport.isBlank(value)) {
                    // The value of a cell with a type of "s" is a shared string index. If the index is blank,
                    // there's nothing to look up.
                    return value;
                }

                try {
                    // e.g. v of "12" returns the plain text of the thirteenth shared string, with
                    // run formatting dropped.
                    final int itemIndex = Integer.parseInt(value);
                    final RichTextString richString = this.stringsTable.getItemAt(itemIndex);
                    return richString.getString();
                }
                catch (NumberFormatException exception) {
                    final String message = "Failed to parse the index of a shared string.";
                    throw new ExcelException(message, exception);
                }
            case "inlineStr":
                // The runs already joined from is are wrapped in XSSFRichTextString, and its plain
                // string is returned.
                final XSSFRichTextString richString = new XSSFRichTextString(value);
                return richString.getString();
        }

        // Other types such as "n", "b", "e" and "str" keep their text unchanged, and any
        // conversion is left to the cell.
        return value;
    }

    /**
     * Processes the end of a row.
     */
    private void processEndRow() {
        // Only tells readNextRow to stop; the row object was already filled cell by cell.
        this.rowComplete = true;
    }

    /**
     * Processes the end of a cell.
     */
    private void processEndCell() {
        // The cell is attached to the row when it closes, so its style, type, value and formula
        // are all set first; clearing it makes any later v or f outside a cell be ignored.
        if (this.currentRow != null && this.currentCell != null) {
            this.currentRow.addCell(this.currentCell);
            this.currentCell = null;
        }

        // Incremented even for cells that had a reference, so the next cell without one takes the
        // following column: after "C7" the index becomes 3, which is column D.
        ++this.currentColumnIndex;
    }

    /**
     * Processes the end of a formula.
     */
    private void processEndFormula() {
        if (this.currentCell != null) {
            final String formula = this.characters.toString();
            this.currentCell.setFormula(formula);
        }
    }

    /**
     * Processes the end of the dimension tag.
     */
    private void processEndDimension() {
        // Ends the setDimension loop even if sheetData has not started yet.
        this.dimensionComplete = true;
    }

    /**
     * Processes the end of the worksheet XML document.
     */
    private void processEndWorksheet() {
        this.currentRow = null;
        // getLastRowIndex reports -1 until this point, so it gives a real value only after the
        // whole sheet has been read.
        this.lastRowIndex = this.currentRowIndex;
    }

    /**
     * Determines whether or not the specified qualified name is a spreadsheetML element.
     *
     * @param name the qualified name to check.
     * @return {@code true} if the specified element is a spreadsheetML element; otherwise, {@code false}.
     */
    private static boolean isSpreadsheetTag(@Nonnull QName name) {
        // Any namespace URI ending in "/main" is accepted.
        return StringSupport.endsWith(name.getNamespaceURI(), "/main");
    }

    /**
     * Gets the column with the specified 0-based index.
     *
     * @param columnIndex the 0-based index of the column to get.
     * @return the column with the specified 0-based index.
     */
    @Override
    @Nonnull
    public ExcelColumn getColumn(int columnIndex) {
        // Columns outside the declared ranges get a new visible zero-width column each call;
        // nothing is added to the list.
        return columnIndex < this.columns.size()
                ? this.columns.get(columnIndex)
                : new StreamingPoiExcelColumn(columnIndex, false, 0);
    }

    /**
     * Gets the cell with the specified 0-based row and cell columns.
     *
     * <p>Since this is a streaming reader, rows can only be read once. Rows must be read in order of
     * increasing index. An exception will be thrown if this method is subsequently called with an index
     * less than the value of the last call.</p>
     *
     * @param rowIndex the 0-based row index.
     * @param columnIndex the 0-based cell column index.
     * @return the cell at the intersection of the specified row and cell column; or {@code null} if the
     *     cell does not exist.
     */
    @Override
    @Nullable
    public ExcelCell getCell(int rowIndex, int columnIndex) {
        // Goes through getRow, so the same ordering rule applies and asking for an earlier row
        // throws here too.
        final ExcelRow row = this.getRow(rowIndex);
        return row == null ? null : row.getCell(columnIndex);
    }

    /**
     * Closes the reader for the sheet and frees any system resources.
     */
    public void close() throws XMLStreamException {
        // Closes only the event reader, which is what further reads depend on.
        this.reader.close();
    }

    /**
     * A coordinate in a worksheet.
     *
     */
    private static final class CellCoordinate {

        @Nonnull
        private final String column;

        @Nonnegative
        private final int row;

        /**
         * Initializes a new instance of the {@code CellCoordinate} class with the specified column and
         * zero-based row.
         *
         * @param column the column for the cell coordinate.
         * @param row the row for the cell coordinate.
         */
        private CellCoordinate(@Nonnull String column, @Nonnegative int row) {
            super();

            this.column = column;
            this.row = row;
        }

        /**
         * Initializes a new instance of the {@code CellCoordinate} class from the specified cell reference.
         *
         * @param value the cell reference.
         * @return a new instance of the {@code CellCoordinate} class from the specified cell reference; or
         *     {@code null} if the specified cell could not be parsed.
         */
        @Nullable
        static CellCoordinate fromRef(@Nullable String value) {
            // The first digit splits the reference: for "AB12" it is at index 2, giving column
            // "AB" and 0-based row 11; a value with no digit, such as "AB", gives null.
            final int firstIndex = StringSupport.indexOfAny(value, StreamingPoiExcelSheet.DIGIT_CHARACTERS);
            if (firstIndex < 0) {
                return null;
            }

            assert value != null;
            final String column = value.substring(0, firstIndex);
            // Everything from the first digit on must parse as an integer, so a value like "A1B"
            // throws NumberFormatException instead of returning null.
            final int row = Integer.parseInt(value.substring(firstIndex)) - 1;

            return new CellCoordinate(column, row);
        }

        /**
         * Gets the column for the cell coordinate.
         *
         * @return the column for the cell coordinate.
         */
        @Nonnull
        public String getColumn() {
            return this.column;
        }

        /**
         * Gets the zero-based column index of the cell coordinate.
         *
         * @return the zero-based column index of the cell coordinate.
         */
        public int getColumnIndex() {
            // POI converts the letters in base 26, so A is 0, Z is 25 and AA is 26.
            return CellReference.convertColStringToIndex(this.column);
        }

        /**
         * Gets the zero-based row for the cell coordinate.
         *
         * @return the zero-based row for the cell coordinate.
         */
        @Nonnegative
        public int getRow() {
            return this.row;
        }
    }

    /**
     * The area of a worksheet that contains data, including empty cells. Empty cells can occur at the top
     * and left of the sheet.
     *
     */
    private static final class Dimension {

        @Nonnull
        private final CellCoordinate start;

        @Nullable
        private final CellCoordinate end;

        /**
         * Initializes a new instance of the {@code Dimension} class.
         *
         * @param start the top-left cell in the dimension range of the sheet.
         * @param end the bottom-right cell in the dimension range of the sheet; or {@code null} if the range
         *     has no end cell.
         */
        private Dimension(@Nonnull CellCoordinate start, @Nullable CellCoordinate end) {
            super();

            this.start = start;
            this.end = end;
        }

        /**
         * Initializes a new instance of the {@code Dimension} class from the specified dimension string. The
         * value for the sheet range is typically read from the "ref" attribute of the "dimension" XML tag.
         *
         * @param ref the dimension value to parse.
         * @return an instance of the {@code Dimension} class from the specified dimension string; or
         *     {@code null} if it could not be parsed.
         */
        @Nullable
        public static Dimension fromRef(@Nullable String ref) {
            // The ref is split at the colon: one part means a single-cell range, and two parts
            // mean a start and an end.
            final String[] parts = StringSupport.splitPreserveAllTokens(ref, ':', 2);
            if (parts == null || parts.length == 0 || parts.length > 2) {
                return null;
            }

            final CellCoordinate start = CellCoordinate.fromRef(parts[0]);
            if (start == null) {
                return null;
            }

            // An end that cannot be parsed becomes null rather than rejecting the whole dimension,
            // because getFirstRowIndex needs only the start.
            final CellCoordinate end = parts.length != 2 ? null : CellCoordinate.fromRef(parts[1]);
            return new Dimension(start, end);
        }

        /**
         * Gets the top-left cell in the dimension range of a sheet.
         *
         * @return the top-left cell in the dimension range of a sheet.
         */
        @Nonnull
        public CellCoordinate getStart() {
            return this.start;
        }

        /**
         * Gets the bottom-right cell in the dimension range of a sheet.
         *
         * @return the bottom-right cell in the dimension range of a sheet; or {@code null} if the range has
         *     no end cell.
         */
        @Nullable
        public CellCoordinate getEnd() {
            return this.end;
        }
    }
}
