/*
 * Extends StreamingReader with ExcelCell arrays as rows, and adds the originating query, row and
 * column counts, header names and column lookup. getCurrent may return null, and close may throw
 * ExcelException.
 */
package net.sollatro.drawsome.excel;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.streaming.StreamingReader;

/**
 * Represents the output from {@link ExcelReader#executeQuery(ExcelQuery)}.
 */
public interface ExcelQueryResults extends StreamingReader<ExcelCell[]> {
    @Nonnull
    ExcelQuery getQuery();

    int getRowCount();

    int getColumnCount();

    @Nonnull
    List<String> getHeaders();

    @Nonnull
    ExcelColumn getColumn(int columnIndex);

    @Override
    boolean read();

    @Nullable
    @Override
    ExcelCell[] getCurrent();

    @Override
    void close() throws ExcelException;
}
