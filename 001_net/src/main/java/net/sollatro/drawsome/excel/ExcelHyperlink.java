/*
 * Read view of a link: non-null address and type, optional label.
 */
package net.sollatro.drawsome.excel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface ExcelHyperlink {
    @Nonnull
    String getAddress();

    @Nullable
    String getLabel();

    @Nonnull
    ExcelHyperlinkType getType();
}
