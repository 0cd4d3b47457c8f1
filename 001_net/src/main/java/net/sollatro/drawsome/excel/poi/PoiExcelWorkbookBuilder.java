/*
 * Creates a POI workbook in one of three ways: a new streaming .xlsx, a new .xls, or a copy loaded
 * from a template. It then turns the base builder's settings into that workbook. writeTo runs a
 * fixed sequence: it copies the metadata, builds each registered sheet from its factory, runs the
 * post-processors on the raw POI workbook, applies password protection and finally serializes.
 * Most steps branch on the concrete workbook type; a streaming workbook is handled through its
 * underlying XSSFWorkbook. close releases the workbook, and for streaming workbooks also the
 * temporary files they keep on disk.
 */
package net.sollatro.drawsome.excel.poi;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.excel.ExcelException;
import net.sollatro.drawsome.excel.ExcelFontBuilder;
import net.sollatro.drawsome.excel.ExcelSheetBuilder;
import net.sollatro.drawsome.excel.ExcelSheetBuilderFactory;
import net.sollatro.drawsome.excel.ExcelStyleBuilder;
import net.sollatro.drawsome.excel.ExcelVersion;
import net.sollatro.drawsome.excel.ExcelWorkbookBuilder;
import net.sollatro.drawsome.utils.StringSupport;

import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ooxml.POIXMLProperties;
import org.apache.poi.poifs.crypt.HashAlgorithm;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public final class PoiExcelWorkbookBuilder extends ExcelWorkbookBuilder {

    private static final String CREATION_FAILED_ERROR = "Failed to create the workbook.";
    
    private final @Nonnull Workbook workbook;
    
    private PoiExcelWorkbookBuilder(@Nonnull Workbook workbook) {
        this.workbook = workbook;
    }
    
    /**
     * Constructs a new {@link ExcelWorkbookBuilder} capable of building an Excel workbook <i>ad hoc</i> using Apache
     * POI in the default Excel 2007 format ({@code .xlsx}).
     * 
     * @return  The resultant {@link ExcelWorkbookBuilder}.
     */
    public static @Nonnull ExcelWorkbookBuilder newInstance() {
        // SXSSFWorkbook keeps only a window of rows in memory and flushes older rows to temporary
        // files, which is why close must dispose of it.
        Workbook workbook = new SXSSFWorkbook();
        return new PoiExcelWorkbookBuilder(workbook);
    }
    
    /**
     * Constructs a new {@link ExcelWorkbookBuilder} capable of building an Excel workbook <i>ad hoc</i> using Apache
     * POI.
     * 
     * @param version   An {@link ExcelVersion} enumerator for the desired Microsoft Excel format.
     * @return          The resultant {@link ExcelWorkbookBuilder}.
     * @throws ExcelException
     *  When unable to create the workbook.
     */
    public static @Nonnull ExcelWorkbookBuilder newInstance(@Nonnull ExcelVersion version) throws ExcelException {
        Objects.requireNonNull(version);
        if (version == ExcelVersion.EXCEL_2007) {
            Workbook workbook = new SXSSFWorkbook();
            return new PoiExcelWorkbookBuilder(workbook);
        } else if (version == ExcelVersion.EXCEL_97) {
            try {
                // Passing false asks WorkbookFactory for the binary HSSF (.xls) format instead of
                // XSSF.
                Workbook workbook = WorkbookFactory.create(false);
                return new PoiExcelWorkbookBuilder(workbook);
            } catch (IOException exception) {
                throw new ExcelException(CREATION_FAILED_ERROR, exception);
            }
        } else {
            // Reached for any ExcelVersion other than the two handled above.
            throw new UnsupportedOperationException("Encountered an unknown Excel version.");
        }
    }
    
    /**
     * Constructs a new {@link ExcelWorkbookBuilder} as a copy of an existing Excel workbook.
     * 
     * @param templateStream    The workbook to copy.
     * @return                  The resultant {@link ExcelWorkbookBuilder}.
     * @throws ExcelException
     *  When unable to create the workbook.
     */
    public static @Nonnull ExcelWorkbookBuilder newInstance(@Nonnull InputStream templateStream)
        throws ExcelException {
        try {
            // WorkbookFactory detects the format from the stream contents. An XSSF result is
            // wrapped in SXSSF so that new rows are streamed, while the template's existing
            // content stays in the wrapped XSSFWorkbook. An HSSF result is kept as it is. The
            // stream is not closed here, so the caller still owns it.
            Workbook workbook = WorkbookFactory.create(templateStream);
            if (workbook instanceof XSSFWorkbook) {
                workbook = new SXSSFWorkbook((XSSFWorkbook) workbook);
            }
            return new PoiExcelWorkbookBuilder(workbook);
        } catch (IOException exception) {
            throw new ExcelException(CREATION_FAILED_ERROR, exception);
        }
    }
    
    /**
     * Constructs a new {@link ExcelWorkbookBuilder} as a copy of an existing Excel workbook.
     * 
     * @param templateFile  The path to the workbook to copy.
     * @return              The resultant {@link ExcelWorkbookBuilder}.
     * @throws ExcelException
     *  When unable to create the workbook.
     */
    public static @Nonnull ExcelWorkbookBuilder newInstance(@Nonnull Path templateFile)
        throws ExcelException {
        // The file stream is closed when the template read ends. Failures to open or close the
        // file are wrapped in the same ExcelException as read failures.
        try (InputStream inputStream = Files.newInputStream(templateFile)) {
            return PoiExcelWorkbookBuilder.newInstance(inputStream);
        } catch (IOException exception) {
            throw new ExcelException(CREATION_FAILED_ERROR, exception);
        }
    }
    
    @Override
    public @Nonnull ExcelVersion getExcelVersion() {
        // A streaming workbook reports EXCEL2007, so both SXSSF and XSSF map to EXCEL_2007.
        SpreadsheetVersion version = this.workbook.getSpreadsheetVersion();
        if (null == version) {
            throw new UnsupportedOperationException("The workbook had an unrecognized Excel version.");
        }
        
        switch (version) {
            case EXCEL97:
                return ExcelVersion.EXCEL_97;
            case EXCEL2007:
                return ExcelVersion.EXCEL_2007;
            default:
                throw new UnsupportedOperationException("The workbook had an unrecognized Excel version.");
        }
    }

    @Override
    public @Nonnull ExcelFontBuilder newFontBuilder() {
        return new PoiExcelFontBuilder();
    }
    
    @Override
    public @Nonnull ExcelStyleBuilder newStyleBuilder() {
        return new PoiExcelStyleBuilder();
    }
    
    @Override
    public @Nonnull ExcelSheetBuilder newSheetBuilder() {
        return new PoiExcelSheetBuilder();
    }

    @Override
    protected void validateSheetName(@Nonnull String sheetName) {
        // POI's check throws IllegalArgumentException for names it rejects, such as empty names,
        // names longer than 31 characters or names with forbidden characters.
        WorkbookUtil.validateSheetName(sheetName);
    }

    @Override
    public void writeTo(@Nonnull OutputStream outputStream) throws ExcelException {
        this.setFileMetadata();
        
        // Sheets are added in the map's iteration order. Each factory receives this builder as its
        // ExcelSheetBuilderFactory, and the cast requires it to return a PoiExcelSheetBuilder or
        // null.
        for (Map.Entry<String, Function<ExcelSheetBuilderFactory, ExcelSheetBuilder>> entry : this.sheetBuilders.entrySet()) {
            String sheetName = entry.getKey();
            Function<ExcelSheetBuilderFactory, ExcelSheetBuilder> sheetBuilderFactory = entry.getValue();
            
            PoiExcelSheetBuilder sheetBuilder = (PoiExcelSheetBuilder) sheetBuilderFactory.apply(this);
            // A null result means that entry creates no sheet.
            if (null != sheetBuilder) {
                sheetBuilder.addTo(this.workbook, sheetName);
            }
        }

        // Post-processors get the raw POI Workbook, typed as Object, after all sheets exist and
        // before protection is applied.
        for (Consumer<Object> processor : this.postProcessors) {
            processor.accept(this.workbook);
        }
        
        // Protection comes after all content changes and just before serialization.
        this.passwordProtect();
        
        try {
            OutputStream actualStream;
            
            // Zip streams are wrapped so the workbook writes through a plain stream.
            if (outputStream instanceof ZipOutputStream) {
                actualStream = new FilterOutputStream(outputStream);
            } else {
                actualStream = outputStream;
            }

            // Workbook.write does not close the stream, and the flush pushes buffered bytes
            // through to the caller's stream; closing it stays the caller's job.
            this.workbook.write(actualStream);
            
            actualStream.flush();
        } catch (IOException exception) {
            throw new ExcelException("Failed to write to the Excel file.", exception);
        }
    }
    
    private void setFileMetadata() {
        // Any other workbook type is left without metadata.
        if (this.workbook instanceof SXSSFWorkbook) {
            SXSSFWorkbook sWorkbook = (SXSSFWorkbook) this.workbook;
            setXssfFileMetadata(sWorkbook.getXSSFWorkbook());
        } else if (this.workbook instanceof XSSFWorkbook) {
            setXssfFileMetadata((XSSFWorkbook) this.workbook);
        } else if (this.workbook instanceof HSSFWorkbook) {
            setHssfFileMetadata((HSSFWorkbook) this.workbook);
        }
    }
    
    private void setXssfFileMetadata(@Nonnull XSSFWorkbook xWorkbook) {
        POIXMLProperties properties = xWorkbook.getProperties();
        POIXMLProperties.CoreProperties coreProperties = properties.getCoreProperties();

        // Blank fields are skipped, so a template-loaded workbook keeps its existing values for
        // them.
        if (!StringSupport.isBlank(this.revision)) {
            coreProperties.setRevision(this.revision);
        }
        if (!StringSupport.isBlank(this.creator)) {
            coreProperties.setCreator(this.creator);
            // The creator is also written as the application name in the extended properties.
            properties.getExtendedProperties().getUnderlyingProperties().setApplication(this.creator);
        }
        if (!StringSupport.isBlank(this.lastModifiedByUser)) {
            coreProperties.setLastModifiedByUser(this.lastModifiedByUser);
        }
        if (!StringSupport.isBlank(this.description)) {
            coreProperties.setDescription(this.description);
        }
    }
    
    private void setHssfFileMetadata(@Nonnull HSSFWorkbook hWorkbook) {
        // The summary information stream must exist before getSummaryInformation is read, because
        // a new HSSF workbook may not have one.
        hWorkbook.createInformationProperties();
        SummaryInformation information = hWorkbook.getSummaryInformation();
        
        if (!StringSupport.isBlank(this.revision)) {
            information.setRevNumber(this.revision);
        }
        if (!StringSupport.isBlank(this.creator)) {
            information.setAuthor(this.creator);
            information.setApplicationName(this.creator);
        }
        if (!StringSupport.isBlank(this.lastModifiedByUser)) {
            information.setLastAuthor(this.lastModifiedByUser);
        }
        if (!StringSupport.isBlank(this.description)) {
            information.setComments(this.description);
        }
    }

    private void passwordProtect() {
        // A blank or null password leaves the workbook unprotected.
        if (StringSupport.isBlank(this.protectionPassword)) {
            return;
        }

        if (this.workbook instanceof SXSSFWorkbook) {
            SXSSFWorkbook sWorkbook = (SXSSFWorkbook) this.workbook;
            protectXssfWorkbook(sWorkbook.getXSSFWorkbook());
        } else if (this.workbook instanceof XSSFWorkbook) {
            XSSFWorkbook xWorkbook = (XSSFWorkbook) this.workbook;
            protectXssfWorkbook(xWorkbook);
        } else if (this.workbook instanceof HSSFWorkbook) {
            HSSFWorkbook hWorkbook = (HSSFWorkbook) this.workbook;
            // HSSF write protection takes a password and a user name; the user name is passed as
            // an empty string.
            hWorkbook.writeProtectWorkbook(this.protectionPassword, "");
        }
    }

    private void protectXssfWorkbook(@Nonnull XSSFWorkbook workbook) {
        // Locks the structure and windows under the password, then sets a revisions password, both hashed with SHA-512.
        workbook.lockStructure();
        workbook.lockWindows();
        workbook.setWorkbookPassword(this.protectionPassword, HashAlgorithm.sha512);
        workbook.setRevisionsPassword(this.protectionPassword, HashAlgorithm.sha512);
    }

    @Override
    public void close() throws ExcelException {
        try {
            // The workbook is closed first, and a streaming workbook is then disposed so that its
            // temporary row files are deleted.
            this.workbook.close();
            
            if (this.workbook instanceof SXSSFWorkbook) {
                ((SXSSFWorkbook) this.workbook).dispose();
            }
        } catch (IOException exception) {
            throw new ExcelException("Failed to close the Excel file.", exception);
        }
    }

}
