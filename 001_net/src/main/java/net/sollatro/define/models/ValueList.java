/*
 * Groups the value-level items of one variable, kept in the order added, together with the names
 * of the dataset and variable they describe. Those names are separate from Study's by-variable
 * index, because Study.setValueList takes its own name arguments and does not read them from here.
 */
package net.sollatro.define.models;

import java.util.ArrayList;
import java.util.List;

/** A def:ValueListDef: the value-level items of one variable. */
public class ValueList {
    private String oid;
    private String sourceItemGroupName;
    private String sourceItemName;
    private final List<Item> items = new ArrayList<>();

    public String getOid() {
        return oid;
    }

    public ValueList setOid(String oid) {
        this.oid = oid;
        return this;
    }

    public String getSourceItemGroupName() {
        return sourceItemGroupName;
    }

    public ValueList setSourceItemGroupName(String sourceItemGroupName) {
        this.sourceItemGroupName = sourceItemGroupName;
        return this;
    }

    public String getSourceItemName() {
        return sourceItemName;
    }

    public ValueList setSourceItemName(String sourceItemName) {
        this.sourceItemName = sourceItemName;
        return this;
    }

    /**
     * A live list: duplicates are allowed, and changes made through it show up in
     * Study.getItemByOID.
     */
    public List<Item> getItems() {
        return items;
    }

    public ValueList add(Item item) {
        this.items.add(item);
        return this;
    }
}
