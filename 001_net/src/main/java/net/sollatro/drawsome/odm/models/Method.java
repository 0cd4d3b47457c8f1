package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_EMPTY;
import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>Represents the MethodDef element.</p>
 */
public final class Method extends AbstractElement {

    /**
     * These names are the keys that getString and setString use for this element's attributes, so
     * renaming one changes which attribute is read and written.
     */
    public static final String ELEMENT = "MethodDef";
    public static final String OID_ATTRIBUTE = "OID";
    public static final String NAME_ATTRIBUTE = "Name";
    public static final String TYPE_ATTRIBUTE = "Type";

    //MethodDef
    @JsonProperty
    @JsonInclude(value = NON_EMPTY)
    @Nonnull
    private final List<DocumentReference> documentReferences = new ArrayList<>();
    @JsonProperty
    @JsonInclude(value = NON_EMPTY)
    @Nonnull
    private final List<FormalExpression> formalExpressions = new ArrayList<>();
    /**
     * NON_NULL leaves the description out of JSON when there is none.
     */
    @JsonProperty
    @JsonInclude(value = NON_NULL)
    @Nullable
    private Description description;

    /**
     * @see AbstractElement#getElementName()
     */
    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    /**
     * @return an optional Description child
     */
    @Nullable
    @JsonIgnore
    public Description getDescription() {
        return description;
    }

    /**
     * @param description an optional Description child
     */
    public void setDescription(@Nullable final Description description) {
        this.description = description;
    }

    /**
     * @param documentReference a DocumentReference child
     */
    public void addDocumentReference(@Nonnull final DocumentReference documentReference) {
        // Rejecting null here keeps the list free of nulls, which getRecognizedElements and
        // deepCopy rely on because deepCopy calls deepCopy on every entry.
        Objects.requireNonNull(documentReference);
        documentReferences.add(documentReference);
    }

    /**
     * @param documentReferences multiple DocumentReference children
     */
    public void addDocumentReferences(@Nonnull final Collection<DocumentReference> documentReferences) {
        // Each item goes through addDocumentReference to get its null check. A null part way
        // through throws after the earlier items are already added, so the add is not
        // all-or-nothing.
        for (final DocumentReference documentReference : documentReferences) {
            addDocumentReference(documentReference);
        }
    }

    /**
     * @return multiple DocumentReference children
     */
    @Nonnull
    @JsonIgnore
    public Collection<DocumentReference> getDocumentReferences() {
        // This is a read-only view of the live list, not a snapshot. Later adds and removes show
        // through it, and changes must go through the add and remove methods.
        return Collections.unmodifiableList(documentReferences);
    }

    /**
     * @param documentReference the DocumentReference to remove, if present
     * @return true if the DocumentReference was present and removed
     */
    public boolean removeDocumentReference(@Nonnull final DocumentReference documentReference) {
        // Duplicates are allowed, so this removes only the first entry equal to the argument.
        return documentReferences.remove(documentReference);
    }

    /**
     * @param documentReferences the DocumentReferences to remove, if present
     * @return true if any DocumentReferences were present and removed
     */
    public boolean removeDocumentReferences(@Nonnull final Collection<DocumentReference> documentReferences) {
        // Unlike removeDocumentReference, this removes every entry equal to any member of the
        // argument, duplicates included.
        return this.documentReferences.removeAll(documentReferences);
    }

    /**
     * Removes all child DocumentReferences from this Method
     */
    public void clearDocumentReferences() {
        documentReferences.clear();
    }

    /**
     * @param formalExpression a FormalExpression child
     */
    public void addFormalExpression(@Nonnull final FormalExpression formalExpression) {
        Objects.requireNonNull(formalExpression);
        formalExpressions.add(formalExpression);
    }

    /**
     * @param formalExpressions multiple FormalExpression children
     */
    public void addFormalExpressions(@Nonnull final Collection<FormalExpression> formalExpressions) {
        for (final FormalExpression formalExpression : formalExpressions) {
            addFormalExpression(formalExpression);
        }
    }

    /**
     * @return multiple FormalExpression children
     */
    @Nonnull
    @JsonIgnore
    public Collection<FormalExpression> getFormalExpressions() {
        return Collections.unmodifiableList(formalExpressions);
    }

    /**
     * @param formalExpression the FormalExpression to remove, if present
     * @return true if the FormalExpression was present and removed
     */
    public boolean removeFormalExpression(@Nonnull final FormalExpression formalExpression) {
        return formalExpressions.remove(formalExpression);
    }

    /**
     * @param formalExpressions the FormalExpressions to remove, if present
     * @return true if any FormalExpressions were present and removed
     */
    public boolean removeFormalExpressions(@Nonnull final Collection<FormalExpression> formalExpressions) {
        return this.formalExpressions.removeAll(formalExpressions);
    }

    /**
     * Removes all child FormalExpressions from this Method
     */
    public void clearFormalExpressions() {
        formalExpressions.clear();
    }

    /**
     * @return the OID attribute
     */
    @Nullable
    @JsonIgnore
    public String getOid() {
        return getString(OID_ATTRIBUTE);
    }

    /**
     * @param oid the OID attribute
     */
    @JsonIgnore
    public void setOid(@Nullable final String oid) {
        setString(OID_ATTRIBUTE, oid);
    }

    /**
     * @return the Name attribute
     */
    @Nullable
    @JsonIgnore
    public String getName() {
        return getString(NAME_ATTRIBUTE);
    }

    /**
     * @param name the Name attribute
     */
    @JsonIgnore
    public void setName(@Nullable final String name) {
        setString(NAME_ATTRIBUTE, name);
    }

    /**
     * @return the Type attribute
     */
    @Nullable
    @JsonIgnore
    public String getType() {
        return getString(TYPE_ATTRIBUTE);
    }

    /**
     * @param type the Type attribute
     */
    @JsonIgnore
    public void setType(@Nullable final String type) {
        setString(TYPE_ATTRIBUTE, type);
    }

    /**
     * @see AbstractElement#getRecognizedElements()
     */
    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // A new list is built on each call, so callers may change it without touching this
        // element. The order is description, then document references, then formal expressions.
        final List<AbstractElement> recognizedElements = new ArrayList<>();

        if (description != null) {
            recognizedElements.add(description);
        }
        recognizedElements.addAll(documentReferences);
        recognizedElements.addAll(formalExpressions);

        return recognizedElements;
    }

    /**
     * @see AbstractElement#toString()
     */
    @Override
    @Nonnull
    public String toString() {
        // Absent attributes print as "null", for example "Method: null (null)".
        return "Method: " + getName() + " (" + getOid() + ")";
    }

    /**
     * @see AbstractElement#deepCopy()
     */
    @Nonnull
    @Override
    public Method deepCopy() {
        final Method copy = new Method();

        // Children are not copied here but are rebuilt below from their own deepCopy results.
        // Going through the setter and add methods keeps the null checks and the child order.
        deepCopyCommon(copy);

        if (description != null) {
            copy.setDescription(description.deepCopy());
        }

        for (final DocumentReference documentReference : documentReferences) {
            copy.addDocumentReference(documentReference.deepCopy());
        }

        for (final FormalExpression formalExpression : formalExpressions) {
            copy.addFormalExpression(formalExpression.deepCopy());
        }

        return copy;
    }
}
