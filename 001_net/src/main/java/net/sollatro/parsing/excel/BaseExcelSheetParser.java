/*
 * Gives sheet parsers a shared base that records which header columns they read and which of those
 * must be present, each kept in the order registered.
 */
package net.sollatro.parsing.excel;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds the columns a sheet parser reads; a required column is also a column. Nothing is done on
 * completion unless a subclass says so.
 */
public abstract class BaseExcelSheetParser<T> implements ExcelSheetParser<T> {

    /**
     * Insertion-ordered sets: a column added twice keeps its first position and appears once.
     */
    private final Set<String> columns = new LinkedHashSet<>();
    private final Set<String> requiredColumns = new LinkedHashSet<>();

    protected void addColumn(String column) {
        columns.add(column);
    }

    /**
     * A required column goes into both sets, so getColumns always includes every required one.
     */
    protected void addRequiredColumn(String column) {
        columns.add(column);
        requiredColumns.add(column);
    }

    @Override
    public Set<String> getColumns() {
        // The live set is returned, not a copy, so a change made through it shows up here.
        return columns;
    }

    @Override
    public Set<String> getRequiredColumns() {
        return requiredColumns;
    }

    @Override
    public void complete(T context) {
        // no additional action
    }
}
