package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The reference to a {@link WhereClause}.
 * <p>
 * The definitive source for Element description is Define-XML v2.0.
 */
public final class WhereClauseReference extends AbstractElement {
    public static final String ELEMENT_LOCAL_NAME = "WhereClauseRef";
    public static final String ELEMENT = "def:WhereClauseRef";
    /**
     * Holds the OID of the target WhereClauseDef. Resolving it is left to callers.
     */
    public static final String WHERE_CLAUSE_OID_ATTRIBUTE = "WhereClauseOID";

    /**
     * Creates a new reference to a {@link WhereClause} identified by the given
     * OID.
     *
     * @param whereClauseOid the OID of the WhereClause
     * @return a where clause reference
     */
    @Nonnull
    public static WhereClauseReference fromOid(@Nonnull String whereClauseOid) {
        var clauseRef = new WhereClauseReference();
        // The only state a reference carries is this attribute, stored through setString.
        clauseRef.setWhereClauseOid(whereClauseOid);
        return clauseRef;
    }

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    /**
     * Returns the {@link WhereClause} OID.
     *
     * @return the WhereClause OID
     */
    @JsonIgnore
    @Nullable
    public String getWhereClauseOid() {
        return getString(WHERE_CLAUSE_OID_ATTRIBUTE);
    }

    /**
     * Sets the OID of the {@link WhereClause}.
     *
     * @param oid the new WhereClause OID
     */
    @JsonIgnore
    public void setWhereClauseOid(@Nullable String oid) {
        setString(WHERE_CLAUSE_OID_ATTRIBUTE, oid);
    }

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // A reference has no child elements.
        return Collections.emptyList();
    }

    @Nonnull
    @Override
    public String toString() {
        // The leading arrow marks this as a reference. An unset OID prints as "null".
        return "-> Where Clause (" + getWhereClauseOid() + ")";
    }

    @Nonnull
    @Override
    public WhereClauseReference deepCopy() {
        var copy = new WhereClauseReference();
        // There is no field to copy, because the OID is kept in attribute state.
        deepCopyCommon(copy);
        return copy;
    }

}
