package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Element Container for `RangeCheck`. This is a container element which contains
 * multiple `CheckValue` elements and a set of attributes for making the check
 * itself.
 */
public final class RangeCheck extends AbstractElement {
    /**
     * Name of the range check element.
     */
    public static final String ELEMENT = "RangeCheck";
    /**
     * Name of the comparator attribute.
     */
    public static final String COMPARATOR_ATTRIBUTE = "Comparator";
    /**
     * Name of the soft-hard attribute.
     */
    public static final String SOFT_HARD_ATTRIBUTE = "SoftHard";
    /**
     * Local name of the item OID attribute.
     */
    public static final String ITEM_OID_ATTRIBUTE_LOCAL_NAME = "ItemOID";
    /**
     * Name of the item OID attribute.
     */
    public static final String ITEM_OID_ATTRIBUTE = "def:ItemOID";
    /**
     * The set of check value elements contained within this range check.
     */
    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Nonnull
    private final List<CheckValue> checkValues = new ArrayList<>();

    @Override
    @Nonnull
    public String getElementName() {
        return ELEMENT;
    }

    /**
     * Adds a check value to this range check.
     *
     * @param checkValue The check value to add.
     */
    public void addCheckValue(final @Nonnull CheckValue checkValue) {
        // Null is rejected because toString and deepCopy call methods on every entry.
        Objects.requireNonNull(checkValue);
        checkValues.add(checkValue);
    }

    /**
     * Adds check values to this range check.
     *
     * @param checkValues The check values to add.
     */
    public void addCheckValues(final @Nonnull Collection<CheckValue> checkValues) {
        // The parameter shadows the field, so this loops over the argument and adds each value to
        // the field through addCheckValue.
        checkValues.forEach(this::addCheckValue);
    }

    /**
     * Gets the set of check values contained within this range check.
     *
     * @return The check values for this range check.
     */
    @JsonIgnore
    @Nonnull
    public Collection<CheckValue> getCheckValues() {
        return Collections.unmodifiableList(checkValues);
    }

    /**
     * Removes the given check value from this range check.
     *
     * @param checkValue The check value to remove.
     * @return True if the check value was found, false otherwise.
     */
    public boolean removeCheckValue(final @Nonnull CheckValue checkValue) {
        // Only the first equal check value is removed.
        return checkValues.remove(checkValue);
    }

    /**
     * Removes the given check values from this range check.
     *
     * @param checkValues The check values to remove.
     * @return True if any check values were removed, false otherwise.
     */
    public boolean removeCheckValues(final @Nonnull Collection<CheckValue> checkValues) {
        // this. is required because the parameter shadows the field. Without it, the argument
        // would be emptied against itself and the field left untouched.
        return this.checkValues.removeAll(checkValues);
    }

    /**
     * Removes all check values from this range check.
     */
    public void clearCheckValues() {
        checkValues.clear();
    }

    /**
     * Gets the comparator attribute string.
     *
     * @return The comparator attribute string, or null if not set.
     */
    @JsonIgnore
    @Nullable
    public String getComparator() {
        return getString(COMPARATOR_ATTRIBUTE);
    }

    /**
     * Sets the comparator attribute value.
     *
     * @param comparator The comparator attribute value, or null to remove.
     */
    @JsonIgnore
    public void setComparator(final @Nullable String comparator) {
        setString(COMPARATOR_ATTRIBUTE, comparator);
    }

    /**
     * Gets the soft-hard attribute string.
     *
     * @return The soft-hard attribute string, or null if not set.
     */
    @JsonIgnore
    @Nullable
    public String getSoftHard() {
        return getString(SOFT_HARD_ATTRIBUTE);
    }

    /**
     * Sets the soft-hard attribute value.
     *
     * @param softHard The soft-hard value to set.
     */
    @JsonIgnore
    public void setSoftHard(final @Nullable String softHard) {
        setString(SOFT_HARD_ATTRIBUTE, softHard);
    }

    /**
     * Gets the item OID attribute string.
     *
     * @return The item OID attribute string, or null if not set.
     */
    @JsonIgnore
    @Nullable
    public String getItemOid() {
        // This uses the prefixed "def:ItemOID". ITEM_OID_ATTRIBUTE_LOCAL_NAME is the unprefixed
        // form.
        return getString(ITEM_OID_ATTRIBUTE);
    }

    /**
     * Sets the item OID attribute value.
     *
     * @param itemOid The item OID value to set, or null to remove.
     */
    @JsonIgnore
    public void setItemOid(final @Nullable String itemOid) {
        setString(ITEM_OID_ATTRIBUTE, itemOid);
    }

    @Override
    @Nonnull
    public Collection<AbstractElement> getRecognizedElements() {
        // This returns a read-only view over the live list, not a copy, so it reflects later
        // changes.
        return Collections.unmodifiableCollection(checkValues);
    }

    @Override
    @Nonnull
    public String toString() {
        // Example: with item OID "IT.X", comparator "IN" and values "A" and "B", this gives "Range
        // Check: IT.X IN (A, B)". With comparator "EQ" and the single value "5", it gives "Range
        // Check: IT.X EQ 5".
        final String collectionString = getCheckValues().stream()
                .map(CheckValue::getElementContent)
                .collect(Collectors.joining(", "));

        final String comparator = getComparator();

        // Only IN and NOTIN get parentheses. Calling equals on the literal keeps this working when
        // the comparator is unset; it then prints "null" with no parentheses.
        final String collectionStringMaybeParenthesized =
                "IN".equals(comparator) || "NOTIN".equals(comparator)
                        ? "(" + collectionString + ")"
                        : collectionString;

        return "Range Check: " + getItemOid() + " " + getComparator() + " " + collectionStringMaybeParenthesized;
    }

    @Override
    @Nonnull
    public RangeCheck deepCopy() {
        final RangeCheck copy = new RangeCheck();
        deepCopyCommon(copy);

        for (final CheckValue originalCheckValue : checkValues) {
            // Each value is deep-copied and re-added through addCheckValue, so the copy shares no
            // CheckValue with the original.
            copy.addCheckValue(originalCheckValue.deepCopy());
        }

        return copy;
    }
}
