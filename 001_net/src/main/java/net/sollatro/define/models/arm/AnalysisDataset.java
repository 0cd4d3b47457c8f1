/*
 * Links one analysis dataset to the item group it reads, the where clause that selects its
 * records, and the variables analysed. All of these are held as resolved objects rather than OIDs,
 * and the group and clause start null.
 */
package net.sollatro.define.models.arm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sollatro.define.models.ItemGroup;
import net.sollatro.define.models.WhereClause;

/** An arm:AnalysisDataset: a dataset, the records selected and the analysis variables. */
public class AnalysisDataset {
    private ItemGroup itemGroup;
    private WhereClause whereClause;
    /**
     * Final and created empty, so getAnalysisVariables never returns null; the list it returns is
     * live.
     */
    private final List<AnalysisVariable> analysisVariables = new ArrayList<>();

    public ItemGroup getItemGroup() {
        return itemGroup;
    }

    public AnalysisDataset setItemGroup(ItemGroup itemGroup) {
        this.itemGroup = itemGroup;
        return this;
    }

    public WhereClause getWhereClause() {
        return whereClause;
    }

    public AnalysisDataset setWhereClause(WhereClause whereClause) {
        this.whereClause = whereClause;
        return this;
    }

    public List<AnalysisVariable> getAnalysisVariables() {
        return analysisVariables;
    }

    public AnalysisDataset addAll(Collection<AnalysisVariable> variables) {
        // Appends in the collection's own order; a null collection throws NullPointerException,
        // unlike RangeCheck.addValues.
        this.analysisVariables.addAll(variables);
        return this;
    }
}
