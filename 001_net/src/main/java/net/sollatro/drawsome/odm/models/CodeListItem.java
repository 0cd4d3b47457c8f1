/*
 * Models a CodeListItem as a Term with an optional Decode child and a def:Rank attribute. Its
 * recognized children combine the decode with the alias, synonyms, CDISC definition and preferred
 * term read through Term's accessors. deepCopy sets the copied decode first and then calls
 * deepCopyCommon.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Element representing a single code list item.
 */
public final class CodeListItem extends Term {

    public static final String ELEMENT = "CodeListItem";
    public static final String LEGACY_RANK_ATTRIBUTE_LOCAL_NAME = "Rank";
    /**
     * Qualified key "def:Rank"; LEGACY_RANK_ATTRIBUTE_LOCAL_NAME is the part after the prefix.
     */
    public static final String LEGACY_RANK_ATTRIBUTE = "def:"
                                                       + LEGACY_RANK_ATTRIBUTE_LOCAL_NAME;

    //
    //
    //
    // define.xml properties
    //
    //
    //

    /**
     * Code list item label.
     */
    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    private Decode decode;

    //
    //
    //
    // Basics
    //
    //
    //

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    //
    //
    //
    // Child elements and attributes
    //
    //
    //

    @Nullable
    @JsonIgnore
    public Decode getDecode() {
        return decode;
    }

    public void setDecode(@Nullable final Decode value) {
        this.decode = value;
    }

    @JsonIgnore
    @Nullable
    public Double getLegacyRank() {
        // setLegacyRank takes a string, so a rank set as "2" is stored as that text, while this
        // getter reads it back through getDouble as a nullable Double.
        return getDouble(LEGACY_RANK_ATTRIBUTE);
    }

    @JsonIgnore
    public double getLegacyRankOrElse(final double defaultValue) {
        // Primitive form; defaultValue is handed to getDoubleOrElse.
        return getDoubleOrElse(LEGACY_RANK_ATTRIBUTE, defaultValue);
    }

    @JsonIgnore
    public void setLegacyRank(@Nullable final String value) {
        setString(LEGACY_RANK_ATTRIBUTE, value);
    }

    //
    //
    //
    // Tree methods
    //
    //
    //

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // A new list on each call, in the order decode, alias, synonyms, CDISC definition,
        // preferred term; only the decode belongs to this class, and the rest come from Term's
        // getters.
        List<AbstractElement> elements = new ArrayList<>();
        if (decode != null) {
            elements.add(decode);
        }
        if (getAlias() != null) {
            elements.add(getAlias());
        }
        elements.addAll(getCdiscSynonyms());
        if (getCdiscDefinition() != null) {
            elements.add(getCdiscDefinition());
        }
        if (getPreferredTerm() != null) {
            elements.add(getPreferredTerm());
        }
        return elements;
    }

    //
    //
    //
    // Misc
    //
    //
    //

    @Nonnull
    @Override
    public String toString() {
        // For example, a coded value of "Y" prints as "Code List Item: Y".
        return "Code List Item: " + getCodedValue();
    }

    //
    //
    //
    // Factory methods
    //
    //
    //

    @Nonnull
    @Override
    public CodeListItem deepCopy() {

        CodeListItem copy = new CodeListItem();

        // Set unique properties
        if (decode != null) {
            // The decode is the only thing this method sets directly on the copy; everything else
            // comes from the deepCopyCommon call that follows.
            copy.setDecode(decode.deepCopy());
        }

        // Set common properties
        deepCopyCommon(copy);

        return copy;

    }

}
