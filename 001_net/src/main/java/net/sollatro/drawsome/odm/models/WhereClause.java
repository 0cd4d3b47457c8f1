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
 * The definition of where clause.
 * <p>
 * The definitive source for Element description is Define-XML v2.0.
 */
public final class WhereClause extends AbstractElement {
    public static final String ELEMENT_LOCAL_NAME = "WhereClauseDef";
    public static final String ELEMENT = "def:WhereClauseDef";
    public static final String OID_ATTRIBUTE = "OID";
    /**
     * The local name has no prefix and is for matching. The prefixed form below is the key that
     * getCommentOid and setCommentOid use.
     */
    public static final String COMMENT_OID_ATTRIBUTE_LOCAL_NAME = "CommentOID";
    public static final String COMMENT_OID_ATTRIBUTE = "def:CommentOID";

    /**
     * The range checks.
     */
    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Nonnull
    private final List<RangeCheck> rangeChecks = new ArrayList<>();

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    /**
     * Returns a {@link WhereClauseReference} from this element, based on its
     * OID attribute. If this element does not have an OID attribute, then this
     * method returns null.
     *
     * @return the reference to this where clause
     */
    @JsonIgnore
    @Nullable
    public WhereClauseReference asReference() {
        var oid = getOid();
        // Without an OID there is nothing to point at, so no reference is built.
        return (oid == null) ? null : WhereClauseReference.fromOid(oid);
    }

    /**
     * Adds the {@link RangeCheck} to the range checks.
     *
     * @param check the range check
     */
    public void addRangeCheck(@Nonnull RangeCheck check) {
        // Rejects null up front, so the list never holds a null range check.
        Objects.requireNonNull(check);
        this.rangeChecks.add(check);
    }

    /**
     * Adds all of the {@link RangeCheck RangeChecks} to the range checks.
     *
     * @param checks the range checks
     */
    public void addRangeChecks(@Nonnull Collection<RangeCheck> checks) {
        // Checks are added one at a time. If a null is met partway, the ones before it stay added.
        for (var check : checks) {
            addRangeCheck(check);
        }
    }

    /**
     * Returns an {@link Collection} of {@link RangeCheck RangeChecks} from this
     * where clause.
     *
     * @return the range checks
     */
    @JsonIgnore
    @Nonnull
    public Collection<RangeCheck> getRangeChecks() {
        // Read-only view that still shows later changes to this where clause.
        return Collections.unmodifiableList(this.rangeChecks);
    }

    /**
     * Removes the given {@link RangeCheck} from the range checks. Returns true
     * if this list contained the range check.
     *
     * @param check the range check
     * @return true if the list contained this range check
     */
    public boolean removeRangeCheck(@Nonnull RangeCheck check) {
        // Removes only the first match by equals. Duplicates are allowed.
        return this.rangeChecks.remove(check);
    }

    /**
     * Removes all of the {@link RangeCheck RangeChecks} from the range checks.
     * Returns true if this list contained any element in the collection.
     *
     * @param checks the range checks to remove
     * @return true if this list contained any range check in the collection
     */
    public boolean removeRangeChecks(@Nonnull Collection<RangeCheck> checks) {
        return this.rangeChecks.removeAll(checks);
    }


    /**
     * Removes all range checks from this where clause.
     */
    public void clearRangeChecks() {
        this.rangeChecks.clear();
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

    /**
     * Returns the comment OID.
     *
     * @return the comment OID
     */
    @JsonIgnore
    @Nullable
    public String getCommentOid() {
        return getString(COMMENT_OID_ATTRIBUTE);
    }

    /**
     * Sets the comment OID.
     *
     * @param commentOid the new comment OID
     */
    @JsonIgnore
    public void setCommentOid(@Nullable String commentOid) {
        setString(COMMENT_OID_ATTRIBUTE, commentOid);
    }

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // The range checks in insertion order are the only child elements. A comment OID is an
        // attribute, not a child.
        return Collections.unmodifiableCollection(rangeChecks);
    }

    @Nonnull
    @Override
    public String toString() {
        // An unset OID prints as "null".
        return "Where Clause (" + getOid() + ")";
    }

    @Nonnull
    @Override
    public WhereClause deepCopy() {
        var copy = new WhereClause();
        deepCopyCommon(copy);

        for (var check : rangeChecks) {
            // Each range check is deep-copied in order, so the copy shares no RangeCheck
            // instances.
            copy.addRangeCheck(check.deepCopy());
        }

        return copy;
    }

}
