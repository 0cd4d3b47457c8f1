package net.sollatro.drawsome.excel;

import javax.annotation.Nonnull;

/**
 * A factory that builds an {@link ExcelSheetBuilder} of the specific type associated with the
 * current library.
 */
public interface ExcelSheetBuilderFactory {
    /**
     * Constructs a new Excel sheet builder.
     *
     * @return A new Excel sheet builder of the type associated with the current library.
     */
    @Nonnull
    ExcelSheetBuilder newSheetBuilder();
}
