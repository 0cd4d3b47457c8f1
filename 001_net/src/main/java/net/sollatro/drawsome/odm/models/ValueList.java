package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The definition of an {@link Item}'s value list.
 * <p>
 * The definitive source for Element description is Define-XML v2.0.
 */
public final class ValueList extends AbstractElement {
    public static final String ELEMENT_LOCAL_NAME = "ValueListDef";
    public static final String ELEMENT = "def:ValueListDef";
    /**
     * OID is unprefixed, while Define-XML attributes such as def:CommentOID carry the prefix.
     */
    public static final String OID_ATTRIBUTE = "OID";

    /**
     * The Item references.
     */
    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Nonnull
    private final List<ItemReference> itemReferences = new ArrayList<>();

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    /**
     * Returns a {@link ValueListReference} from this element, based on its OID
     * attribute. If this element does not have an OID attribute, then this
     * method returns null.
     *
     * @return the reference to this value list
     */
    @JsonIgnore
    @Nullable
    public ValueListReference asReference() {
        var oid = getOid();
        // Without an OID there is nothing to point at, so no reference is built.
        return (oid == null) ? null : ValueListReference.fromOid(oid);
    }

    /**
     * Adds the {@link ItemReference} to the Item references.
     *
     * @param ref the Item reference
     */
    public void addItemReference(@Nonnull ItemReference ref) {
        // Rejects null up front, so the list never holds a null reference.
        Objects.requireNonNull(ref);
        this.itemReferences.add(ref);
    }

    /**
     * Adds all of the {@link ItemReference ItemReferences} to the Item
     * references.
     *
     * @param refs the Item references
     */
    public void addItemReferences(@Nonnull Collection<ItemReference> refs) {
        // References are added one at a time. If a null is met partway, the ones before it stay
        // added.
        for (var ref : refs) {
            addItemReference(ref);
        }
    }

    /**
     * Returns an {@link Collection} of {@link ItemReference ItemReferences}
     * from this value list.
     *
     * @return the Item references
     */
    @JsonIgnore
    @Nonnull
    public Collection<ItemReference> getItemReferences() {
        // Read-only view that still shows later changes to this value list.
        return Collections.unmodifiableList(this.itemReferences);
    }

    /**
     * Removes the given {@link ItemReference} from the Item references. Returns
     * true if this list contained the reference.
     *
     * @param ref the item reference
     * @return true if the list contained this item reference
     */
    public boolean removeItemReference(@Nonnull ItemReference ref) {
        // Removes only the first match by equals. Duplicates are allowed because this is a plain
        // list.
        return this.itemReferences.remove(ref);
    }

    /**
     * Removes all of the {@link ItemReference ItemReferences} from the Item
     * references. Returns true if this list contained any element in the
     * collection.
     *
     * @param refs the Item references to remove
     * @return true if this list contained any reference in the collection
     */
    public boolean removeItemReferences(@Nonnull Collection<ItemReference> refs) {
        // Removes every occurrence of each given reference.
        return this.itemReferences.removeAll(refs);
    }


    /**
     * Removes all item references from this element.
     */
    public void clearItemReferences() {
        this.itemReferences.clear();
    }

    /**
     * Returns the OID.
     *
     * @return the OID
     */
    @JsonIgnore
    @Nullable
    public String getOid() {
        return getString(OID_ATTRIBUTE);
    }

    /**
     * Sets the OID.
     *
     * @param oid the new OID
     */
    @JsonIgnore
    public void setOid(@Nullable String oid) {
        setString(OID_ATTRIBUTE, oid);
    }

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // Read-only view used as the child elements, in insertion order.
        return Collections.unmodifiableCollection(itemReferences);
    }

    @Nonnull
    @Override
    public String toString() {
        // An unset OID prints as "null".
        return "Value List (" + getOid() + ")";
    }

    @Nonnull
    @Override
    public ValueList deepCopy() {
        var copy = new ValueList();
        deepCopyCommon(copy);

        for (var item : itemReferences) {
            // Each reference is deep-copied in its original order, so the copy's list is
            // independent.
            copy.addItemReference(item.deepCopy());
        }

        return copy;
    }

}
