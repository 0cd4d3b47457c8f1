package net.sollatro.drawsome.excel.poi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.excel.ExcelRowBuilder;
import net.sollatro.drawsome.excel.ExcelStyleBuilder;
import net.sollatro.drawsome.excel.ExcelTableGroupHeaderContext;

final class PoiExcelTableGroupHeaderContext<T, P> implements ExcelTableGroupHeaderContext<T, P> {
    
    private int columnIndex;
    /**
     * Not checked here, so a zero or negative span is stored as given.
     */
    private int columnSpan;
    private @Nullable P groupValue;
    /**
     * The add methods only append: values keep their insertion order and duplicates or nulls are
     * not filtered out.
     */
    private final @Nonnull List<Object> groupValues = new ArrayList<>();
    private final @Nonnull List<T> records = new ArrayList<>();
    
    @Override
    public int getColumnIndex() {
        return this.columnIndex;
    }
    
    void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }
    
    @Override
    public int getColumnSpan() {
        return this.columnSpan;
    }
    
    void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }
    
    @Override
    public @Nullable P getGroupValue() {
        return this.groupValue;
    }
    
    void setGroupValue(@Nullable P value) {
        this.groupValue = value;
    }
    
    @Override
    public @Nonnull List<Object> getGroupValues() {
        // The view wraps the live list rather than a copy, so values added after this call are
        // still visible through it.
        return Collections.unmodifiableList(this.groupValues);
    }
    
    void addGroupValue(Object value) {
        this.groupValues.add(value);
    }
    
    void addGroupValues(@Nonnull Collection<Object> groupValues) {
        this.groupValues.addAll(groupValues);
    }
    
    @Override
    public @Nonnull List<T> getRecords() {
        return Collections.unmodifiableList(this.records);
    }
    
    void addRecord(T record) {
        this.records.add(record);
    }
    
    void addRecords(@Nonnull Collection<T> records) {
        this.records.addAll(records);
    }
    
    @Override
    public @Nonnull ExcelStyleBuilder newStyleBuilder() {
        return new PoiExcelStyleBuilder();
    }
    
    @Override
    public @Nonnull ExcelRowBuilder newRowBuilder() {
        return new PoiExcelRowBuilder();
    }
    
}
