/*
 * Factory interface returning a non-null ExcelHyperlinkBuilder for a given link type.
 */
package net.sollatro.drawsome.excel;

import javax.annotation.Nonnull;

public interface ExcelHyperlinkBuilderFactory {
    @Nonnull
    ExcelHyperlinkBuilder newHyperlinkBuilder(@Nonnull ExcelHyperlinkType hyperlinkType);
}
