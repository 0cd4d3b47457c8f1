package net.sollatro.drawsome.excel;

import javax.annotation.Nonnull;

/**
 * A factory that builds an {@link ExcelStyleBuilder} of the specific type associated with the
 * current library.
 */
public interface ExcelStyleBuilderFactory {
    /**
     * Constructs a new Excel cell style.
     *
     * @return A new Excel cell style of the type associated with the current library.
     */
    @Nonnull
    ExcelStyleBuilder newStyleBuilder();
}
