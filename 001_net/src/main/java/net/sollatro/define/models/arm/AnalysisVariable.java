/*
 * Wraps one resolved Item as an analysis variable; the item is null until setItem is called.
 */
package net.sollatro.define.models.arm;

import net.sollatro.define.models.Item;

/** An arm:AnalysisVariable. */
public class AnalysisVariable {
    private Item item;

    public Item getItem() {
        return item;
    }

    public AnalysisVariable setItem(Item item) {
        this.item = item;
        return this;
    }
}
