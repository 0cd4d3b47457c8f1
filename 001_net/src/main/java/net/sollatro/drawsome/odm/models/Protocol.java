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
 * Element Container for `Protocol`. This is a container element which contains
 * several other elements, namely `Description`, several `StudyEventReference`
 * and several `Alias` elements.
 */
public final class Protocol extends AbstractElement {
    /**
     * Local name of the protocol element.
     */
    public static final String ELEMENT = "Protocol";
    /**
     * Description contained within the protocol element.
     */
    @Nullable
    @JsonProperty("description")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Description description;
    /**
     * Study event references contained within the protocol element.
     */
    @JsonIgnore
    @Nonnull
    private final ElementLookup<StudyEventReference> studyEventReferences =
            ElementLookup.newInstance(StudyEventReference.class, StudyEventReference::getStudyEventOid);
    /**
     * Aliases associated with this protocol.
     */
    @Nonnull
    @JsonProperty("aliases")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private final List<Alias> aliases = new ArrayList<>();

    @Override
    @Nonnull
    public String getElementName() {
        // ELEMENT has no namespace prefix, so the local name and the element name are the same
        // string, "Protocol".
        return ELEMENT;
    }

    /**
     * Gets a listing of all study event references for JSON serialization.
     *
     * @return All currently set study event references for this protocol.
     */
    @JsonProperty("studyEventReferences")
    private Collection<StudyEventReference> getStudyEventReferencesInitializes() {
        // This private getter gives Jackson the references under "studyEventReferences". Unlike
        // description and aliases, it carries no JsonInclude annotation.
        return studyEventReferences.getElements();
    }

    /**
     * Gets the description associated with this protocol.
     *
     * @return The description for this protocol, or null if one could not be found.
     */
    @Nullable
    public Description getDescription() {
        return description;
    }

    /**
     * Set the description for this protocol.
     *
     * @param description The description to associate with this protocl.
     */
    public void setDescription(final @Nullable Description description) {
        this.description = description;
    }

    /**
     * Add a study event reference to this protocol.
     *
     * @param studyEventReference The study event reference to add.
     */
    public void addStudyEventReference(final @Nonnull StudyEventReference studyEventReference) {
        // References are keyed by getStudyEventOid. Several may share an OID, since
        // getStudyEventReferencesByStudyEventOid returns a collection.
        studyEventReferences.add(studyEventReference);
    }

    /**
     * Adds a list of study event references to this protocol.
     *
     * @param studyEventReferences The list of study event references to add.
     */
    public void addStudyEventReferences(final @Nonnull Collection<StudyEventReference> studyEventReferences) {
        this.studyEventReferences.addAll(studyEventReferences);
    }

    /**
     * Gets the study event reference associated with by the study event OID.
     *
     * @param studyEventOid THe study event OID to find its associated element.
     * @return An element associated with this study event OID, or null if one could not be found.
     */
    @Nullable
    public StudyEventReference getStudyEventReferenceByStudyEventOid(final @Nonnull String studyEventOid) {
        // Only a single element is returned even when several references share the OID. Returns
        // null when none match.
        return studyEventReferences.getElement(studyEventOid);
    }

    /**
     * Gets the study event references associated by the study event OID.
     *
     * @param studyEventOid THe study event OID to find its associated element.
     * @return Elements associated with this study event OID.
     */
    @Nonnull
    public Collection<StudyEventReference> getStudyEventReferencesByStudyEventOid(final @Nonnull String
                                                                                           studyEventOid) {
        return studyEventReferences.getElements(studyEventOid);
    }

    /**
     * Gets the list of study event references for this protocol.
     *
     * @return The list of all study event references for this protocol, or an empty collection
     * if no study event references exist.
     */
    @JsonIgnore
    @Nonnull
    public Collection<StudyEventReference> getStudyEventReferences() {
        // This is a read-only view, so changes must go through the add and remove methods.
        return Collections.unmodifiableCollection(studyEventReferences.getElements());
    }

    /**
     * Removes all study event references associated by the study event OID.
     *
     * @param studyEventOid The study event OID to remove all study event references associated with them.
     * @return The study event references with the associated study event OID.
     */
    @Nonnull
    public Collection<StudyEventReference> removeStudyEventReferencesByStudyEventOid(final @Nonnull String
                                                                                              studyEventOid) {
        return studyEventReferences.remove(studyEventOid);
    }

    /**
     * Removes the given study event reference from this protocol.
     *
     * @param studyEventReference The study event reference to be removed.
     * @return True if the study event reference was removed, false otherwise.
     */
    public boolean removeStudyEventReference(final @Nonnull StudyEventReference studyEventReference) {
        // Removes this specific element, whereas removeStudyEventReferencesByStudyEventOid removes
        // everything under one OID.
        return studyEventReferences.remove(studyEventReference);
    }

    /**
     * Removes the given study event references from this protocol.
     *
     * @param collection The study event references to be removed.
     * @return True if any study event references were removed, false otherwise.
     */
    public boolean removeStudyEventReferences(final @Nonnull Collection<StudyEventReference> collection) {
        return studyEventReferences.removeAll(collection);
    }

    /**
     * Clears all study event references for this protocol.
     */
    public void clearStudyEventReferences() {
        studyEventReferences.clear();
    }

    /**
     * Adds an alias to this protocol.
     *
     * @param alias The alias to add.
     */
    public void addAlias(final @Nonnull Alias alias) {
        // Null is rejected so that deepCopy can call deepCopy on every alias.
        Objects.requireNonNull(alias);
        aliases.add(alias);
    }

    /**
     * Adds the given aliases to this protocol.
     *
     * @param collection The aliases to add.
     */
    public void addAliases(final @Nonnull Collection<Alias> collection) {
        // A null entry throws partway through, and the aliases before it stay added.
        collection.forEach(this::addAlias);
    }

    /**
     * Gets the aliases associated with this protocol.
     *
     * @return The aliases associated with this protocol.
     */
    @JsonIgnore
    @Nonnull
    public Collection<Alias> getAliases() {
        return Collections.unmodifiableList(aliases);
    }

    /**
     * Removes the given alias from this protocol.
     *
     * @param alias The alias to remove.
     * @return True if the alias was removed, false otherwise.
     */
    public boolean removeAlias(final @Nonnull Alias alias) {
        // Only the first equal alias is removed. Duplicates are accepted by addAlias.
        return aliases.remove(alias);
    }

    /**
     * Removes the given aliases from this protocol.
     *
     * @param collection The aliases to remove.
     * @return True if any provided aliases were removed, false otherwise.
     */
    public boolean removeAliases(final @Nonnull Collection<Alias> collection) {
        return aliases.removeAll(collection);
    }

    /**
     * Removes all aliases from this protocol.
     */
    public void clearAliases() {
        aliases.clear();
    }

    @Override
    @Nonnull
    public Collection<AbstractElement> getRecognizedElements() {
        // A fresh list in fixed order: description if set, then study event references, then
        // aliases.
        final List<AbstractElement> elements = new ArrayList<>();

        if (description != null) {
            elements.add(description);
        }

        elements.addAll(studyEventReferences.getElements());

        elements.addAll(aliases);

        return elements;
    }

    @Override
    @Nonnull
    public Protocol deepCopy() {
        final Protocol protocol = new Protocol();

        // Common state is copied before the children are added.
        deepCopyCommon(protocol);

        if (description != null) {
            protocol.setDescription(description.deepCopy());
        }

        for (final StudyEventReference originalStudyEventReference : studyEventReferences.getElements()) {
            // Re-adding through addStudyEventReference means the copy's lookup keys come from the
            // copied references.
            protocol.addStudyEventReference(originalStudyEventReference.deepCopy());
        }

        for (final Alias alias : aliases) {
            // Each alias is deep-copied, so the copy shares no Alias object with the original.
            protocol.addAlias(alias.deepCopy());
        }

        return protocol;
    }

    @Override
    public String toString() {
        return "Protocol";
    }
}
