/*
 * Models one comparison inside a where clause: an item and its group, a comparator, the values
 * compared against, and a soft/hard flag. Values keep insertion order and drop duplicates because
 * they live in a LinkedHashSet, so adding "Y", "N", "Y" leaves [Y, N] and getValue() returns "Y".
 */
package net.sollatro.define.models;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/** A RangeCheck of a def:WhereClauseDef: item, comparator and the values checked, in order. */
public class RangeCheck {
    private String itemOid;
    private String itemGroupOid;
    private String comparator;
    /**
     * Starts as "Soft", so a check built without calling setSoftHard still has a value.
     */
    private String softHard = "Soft";
    private final Set<String> values = new LinkedHashSet<>();

    public String getItemOid() {
        return itemOid;
    }

    public RangeCheck setItemOid(String itemOid) {
        this.itemOid = itemOid;
        return this;
    }

    public String getItemGroupOid() {
        return itemGroupOid;
    }

    public RangeCheck setItemGroupOid(String itemGroupOid) {
        this.itemGroupOid = itemGroupOid;
        return this;
    }

    public String getComparator() {
        return comparator;
    }

    public RangeCheck setComparator(String comparator) {
        this.comparator = comparator;
        return this;
    }

    public String getSoftHard() {
        return softHard;
    }

    public RangeCheck setSoftHard(String softHard) {
        this.softHard = softHard;
        return this;
    }

    /**
     * Returns the live set, so anything a caller adds to it changes this check.
     */
    public Set<String> getValues() {
        return values;
    }

    public RangeCheck addValue(String value) {
        this.values.add(value);
        return this;
    }

    public RangeCheck addValues(Collection<String> values) {
        // A null collection is ignored rather than throwing; null elements inside a non-null
        // collection are still added, since LinkedHashSet accepts null.
        if (values != null) {
            this.values.addAll(values);
        }
        return this;
    }

    /** The first value, or null when there is none. */
    public String getValue() {
        return this.values.isEmpty() ? null : this.values.iterator().next();
    }
}
