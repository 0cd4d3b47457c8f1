/*
 * Finds a standard code list for a study code list by looking at the study items that reference
 * the study list's OID. Those items are the variables that point at it, the value-level entries
 * that point at it, and the source variables of those entries. Each item is mapped to its standard
 * counterpart through the mapper factory, and the first mapping that yields a standard code list
 * is returned.
 */
package net.sollatro.drawsome.cdisc.mapping;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.models.ItemModel;
import net.sollatro.drawsome.cdisc.models.ModelFactory;
import net.sollatro.drawsome.cdisc.models.ValueLevelModel;
import net.sollatro.drawsome.cdisc.models.VariableModel;
import net.sollatro.drawsome.cdisc.searching.CodeListSearchCriteria;

final class ReferencingVariableCodeListMappingStrategy extends BaseCodeListMappingStrategy {
    @Nullable
    @Override
    public CodeListModel findCodeList(@Nonnull CodeListSearchContext context) {
        final CodeListSearchCriteria criteria = context.getCriteria();
        // Without an OID there is no way to find referencing items, so this strategy returns null.
        if (criteria.getOid() == null) {
            return null;
        }
        final MapperFactory factory = context.getMapperFactory();
        final ModelFactory define = factory.getDefine();
        if (define == null) {
            return null;
        }
        final Collection<VariableModel> variables = define.getVariablesReferencingCodeList(criteria.getOid());
        final Collection<ValueLevelModel> valueLevel = define.getValueLevelReferencingCodeList(criteria.getOid(), false);
        final Stream<VariableModel> sourceVariables = valueLevel.stream()
                .map(ValueLevelModel::getSourceVariable)
                .filter(Objects::nonNull);
        // The three streams are concatenated in this order, so variables are tried before
        // value-level entries, and those before their source variables. distinct keeps only one
        // copy of an item reached twice, such as a variable that both references the list and is a
        // source variable.
        final List<ItemModel> items = Stream.of(variables.stream(), valueLevel.stream(), sourceVariables)
                .reduce(Stream.empty(), Stream::concat)
                .distinct()
                .collect(Collectors.toList());
        final TerminologyMapper mapper = context.getTerminologyMapper();
        // The stream is lazy, so items are mapped and searched only until the first non-null code
        // list is found.
        return items.stream()
                .map(i -> findMapping(factory, i))
                .filter(Objects::nonNull)
                .map(m -> findStandardCodeList(mapper, m))
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

    /**
     * Pairs the study item with its standard equivalent, or returns null when the factory finds
     * none, so the caller filters the item out.
     */
    @Nullable
    private ItemMapping findMapping(@Nonnull MapperFactory factory, @Nonnull ItemModel studyItem) {
        final ItemModel standardItem = factory.findStandardItem(studyItem);
        if (standardItem == null) {
            return null;
        }
        return new ItemMapping(studyItem, standardItem);
    }
}
