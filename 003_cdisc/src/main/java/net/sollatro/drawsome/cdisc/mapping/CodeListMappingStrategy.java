/*
 * Contract for one way of finding a code list from a search context; null means no match.
 */
package net.sollatro.drawsome.cdisc.mapping;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.CodeListModel;

public interface CodeListMappingStrategy {
    @Nullable
    CodeListModel findCodeList(@Nonnull CodeListSearchContext context);
}
