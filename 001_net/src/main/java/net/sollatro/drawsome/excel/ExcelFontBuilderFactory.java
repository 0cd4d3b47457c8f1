/*
 * Factory interface whose one method returns a non-null ExcelFontBuilder.
 */
package net.sollatro.drawsome.excel;

import javax.annotation.Nonnull;

public interface ExcelFontBuilderFactory {
    @Nonnull
    ExcelFontBuilder newFontBuilder();
}
