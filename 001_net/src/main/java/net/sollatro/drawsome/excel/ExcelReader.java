package net.sollatro.drawsome.excel;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides read access to existing Excel spreadsheets.
 */
public interface ExcelReader extends AutoCloseable {
    /**
     * Returns the Excel format described by the spreadsheet.
     *
     * @return The workbook version.
     */
    @Nonnull
    ExcelVersion getWorkbookVersion();

    /**
     * Retrieves a worksheet by its name.
     *
     * @param sheetName The name of the worksheet to retrieve.
     * @return The worksheet or {@code null} if the worksheet name isn't found.
     */
    @Nullable
    ExcelSheet getSheet(@Nonnull String sheetName);

    /**
     * Retrieves a worksheet by index
     *
     * @param sheetIndex The zero-based index of the worksheet.
     * @return The worksheet
     * @throws ExcelException If the sheet could not be found.
     */
    @Nonnull
    ExcelSheet getSheet(int sheetIndex);

    /**
     * Returns a collection of each worksheet in declaration order.
     *
     * @return The worksheets within the workbook.
     */
    @Nonnull
    Collection<ExcelSheet> getSheets();

    /**
     * Instantiates a new {@link net.sollatro.drawsome.excel.ExcelQuery.Builder}
     * for the given worksheet.
     *
     * @param sheet The worksheet to query.
     * @return The query builder.
     */
    @Nonnull
    ExcelQuery.Builder newQueryBuilder(@Nonnull ExcelSheet sheet);

    /**
     * Executes the given query to retrieve the results.
     *
     * @param query The query to execute
     * @return The query results
     */
    @Nonnull
    ExcelQueryResults executeQuery(@Nonnull ExcelQuery query);

    /**
     * Overrides AutoCloseable.close, which declares Exception, to throw only the unchecked
     * ExcelException. That way try-with-resources on a reader compiles without a catch block.
     */
    @Override
    void close() throws ExcelException;
}
