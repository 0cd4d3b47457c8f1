package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class is used to contain alias context and names.
 */
public final class Alias extends AbstractElement {
    /**
     * The element name of this element in ODM
     */
    public static final String ELEMENT =    "Alias";
    public static final String CONTEXT_ATTRIBUTE =      "Context";
    public static final String NAME_ATTRIBUTE =         "Name";

    public static final String DOMAIN_DESCRIPTION_CONTEXT = "DomainDescription";
    public static final String EXTERNAL_CODE_ID_CONTEXT = "nci:ExtCodeID";
    public static final String SAS_CONTEXT = "SAS";

    public Alias() {
    }

    /**
     * Construct an Alias with the given name and a null context
     * @param name The name
     */
    public Alias(@Nullable String name) {
        // Context is left unset, so getContext() returns null.
        setName(name);
    }

    /**
     * Construct an Alias with the given name and context
     * @param name The name
     * @param context The context
     */
    public Alias(@Nullable String name, @Nullable String context) {
        setName(name);
        setContext(context);
    }

    /**
     * Null-safe getter for the alias name
     *
     * @param alias The alias from which to retrieve the name
     * @return The name or null if the alias is null
     */
    @Nullable
    public static String getName(@Nullable Alias alias) {
        // Lets callers read a name from an optional alias without their own null check.
        return alias == null ? null : alias.getName();
    }

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    /**
     * Get the alias context
     * @return The context
     */
    @JsonIgnore
    @Nullable
    public String getContext() {
        return getString(CONTEXT_ATTRIBUTE);
    }

    /**
     * Set the alias context
     * @param value The context
     */
    @JsonIgnore
    public void setContext(@Nullable String value) {
        setString(CONTEXT_ATTRIBUTE, value);
    }

    /**
     * Get the alias name
     * @return The name
     */
    @JsonIgnore
    @Nullable
    public String getName() {
        return getString(NAME_ATTRIBUTE);
    }

    /**
     * Set the alias name
     * @param value The name
     */
    @JsonIgnore
    public void setName(@Nullable String value) {
        setString(NAME_ATTRIBUTE, value);
    }

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // An Alias has no child elements to report.
        return Collections.emptyList();
    }

    @Nonnull
    @Override
    public String toString() {
        // An unset name prints as "Alias: null".
        return ELEMENT + ": " + getName();
    }

    @Nonnull
    @Override
    public Alias deepCopy() {
        // Alias keeps no fields of its own. Name and context are base-class attributes, so
        // deepCopyCommon does all the copying.
        final Alias alias = new Alias();
        deepCopyCommon(alias);
        return alias;
    }
}
