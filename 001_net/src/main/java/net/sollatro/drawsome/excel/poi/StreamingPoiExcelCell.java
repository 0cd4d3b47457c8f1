/*
 * Represents one cell read from a streamed sheet. The cell type code and the value are kept as raw
 * strings, and getValue converts them only when asked. The type constants match the SpreadsheetML
 * cell-type codes (n, b, s, inlineStr, str, e). A numeric value becomes a LocalDateTime only when
 * the cell's style has a date number format.
 */
package net.sollatro.drawsome.excel.poi;

import java.time.ZoneId;
import java.util.Date;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.excel.ExcelCell;
import net.sollatro.drawsome.excel.ExcelColumn;
import net.sollatro.drawsome.excel.ExcelHyperlink;
import net.sollatro.drawsome.excel.ExcelRow;
import net.sollatro.drawsome.excel.ExcelStyle;
import net.sollatro.drawsome.utils.StringSupport;

import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.ExcelNumberFormat;
import org.apache.poi.ss.usermodel.FormulaError;

final class StreamingPoiExcelCell implements ExcelCell {
    
    static final String NUMERIC_TYPE = "n";
    static final String BOOLEAN_TYPE = "b";
    static final String SHARED_STRING_TYPE = "s";
    static final String INLINE_STRING_TYPE = "inlineStr";
    static final String STRING_TYPE = "str";
    static final String ERROR_TYPE = "e";
    
    private static final String TRUE_VALUE = "1";
    
    private final @Nonnull ExcelRow row;
    private final @Nonnull ExcelColumn column;
    /**
     * Selects the 1904 date epoch instead of the 1900 one when serial numbers are converted to
     * dates.
     */
    private final boolean use1904Dates;
    private @Nullable PoiExcelStyle style;
    private @Nullable String cellType;
    private @Nullable String formula;
    private @Nullable String rawValue;
    
    StreamingPoiExcelCell(@Nonnull ExcelRow row, @Nonnull ExcelColumn column, boolean use1904Dates) {
        this.row = row;
        this.column = column;
        this.use1904Dates = use1904Dates;
    }
    
    @Override
    public @Nonnull ExcelRow getRow() {
        return this.row;
    }
    
    @Override
    public @Nonnull ExcelColumn getColumn() {
        return this.column;
    }

    @Override
    public @Nullable String getFormula() {
        return this.formula;
    }
    
    void setFormula(@Nullable String formula) {
        this.formula = formula;
    }

    @Override
    public @Nullable ExcelHyperlink getHyperlink() {
        return null;
    }

    @Override
    public @Nullable Object getValue() {
        // A cell with neither a type nor a value is treated as empty.
        if (null == this.cellType && null == this.rawValue) {
            return null;
        }
        
        // A missing type counts as numeric, so a raw "42" with no type returns 42.0.
        String defaultCellType = StringSupport.defaultIfNull(this.cellType, NUMERIC_TYPE);
        switch (defaultCellType) {
            default:
            // String codes, and any code not listed, return the raw text unchanged.
            case STRING_TYPE:
            case SHARED_STRING_TYPE:
            case INLINE_STRING_TYPE:
                return this.rawValue;
            case ERROR_TYPE:
                // The error text is mapped to POI's numeric error code, so the value here is a
                // byte rather than a string.
                return FormulaError.forString(this.rawValue).getCode();
            case BOOLEAN_TYPE:
                // Only the raw value "1" gives true; anything else, including null, gives false.
                return Objects.equals(this.rawValue, TRUE_VALUE);
            case NUMERIC_TYPE:
                // A numeric cell with no raw value reads as 0.0.
                double numericValue = this.rawValue == null ? 0.0 : Double.parseDouble(this.rawValue);
                // Numbers that cannot be Excel dates, such as negatives, return as a double
                // without the style being checked.
                if (!DateUtil.isValidExcelDate(numericValue)) {
                    return numericValue;
                }
                
                ExcelNumberFormat numberFormat = this.style == null ? null : ExcelNumberFormat.from(this.style
                    .getStyle());
                if (null == numberFormat) {
                    return numericValue;
                }
                
                if (!DateUtil.isADateFormat(numberFormat)) {
                    return numericValue;
                }
                
                // For example, the serial number 45000 with a date format becomes a Date under the
                // chosen epoch. It is then turned into a LocalDateTime in the JVM's default time
                // zone.
                Date date = DateUtil.getJavaDate(numericValue, this.use1904Dates);
                return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
        }
    }
    
    @Override
    public ExcelStyle getStyle() {
        return this.style;
    }
    
    void setStyle(@Nullable PoiExcelStyle style) {
        this.style = style;
    }

    public @Nullable String getCellType() {
        return this.cellType;
    }
    
    void setType(@Nullable String cellType) {
        this.cellType = cellType;
    }
    
    /**
     * GIGO.
     */
    void setRawValue(@Nullable String rawValue) {
        this.rawValue = rawValue;
    }
    
}
