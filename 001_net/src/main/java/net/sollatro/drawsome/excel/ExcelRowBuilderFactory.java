/*
 * Factory interface whose one method returns a non-null ExcelRowBuilder.
 */
package net.sollatro.drawsome.excel;

import javax.annotation.Nonnull;

public interface ExcelRowBuilderFactory {
    @Nonnull
    ExcelRowBuilder newRowBuilder();
}
