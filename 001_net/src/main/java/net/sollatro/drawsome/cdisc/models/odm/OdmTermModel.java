/*
 * Base TermModel for a term inside a code list, reading values from the ODM Term and from the
 * owning OdmCodeListModel. Subclasses get that code list through the protected field. The CDISC
 * synonym, definition and preferred-term elements are unwrapped to their text content on each
 * call. Extensions are always empty.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.TermModel;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.AbstractContentElement;
import net.sollatro.drawsome.odm.models.Term;

public abstract class OdmTermModel implements TermModel {

    /**
     * Protected so that subclasses can reach the owning code list directly.
     */
    @Nonnull
    protected final OdmCodeListModel codeList;

    @Nonnull
    private final Term term;

    protected OdmTermModel(@Nonnull final OdmCodeListModel codeList, @Nonnull final Term term) {
        this.codeList = codeList;
        this.term = term;
    }

    @Nonnull
    public Term getTerm() {
        return this.term;
    }

    @Nullable
    public String getCodeListText() {
        // The OID comes from the owning code list, not from the term itself.
        return this.codeList.getOid();
    }

    @Nonnull
    public OdmCodeListModel getCodeList() {
        return this.codeList;
    }

    @Nullable
    public String getCodedValue() {
        return this.term.getCodedValue();
    }

    @Nullable
    public Integer getOrderNumber() {
        return this.term.getOrderNumber();
    }

    @Nullable
    public String getOrderNumberString() {
        return this.term.getString("OrderNumber");
    }

    @Nullable
    public Integer getRank() {
        return this.term.getRank();
    }

    public int getRankOrElse(final int defaultValue) {
        return this.term.getRankOrElse(defaultValue);
    }

    @Nullable
    public String getRankString() {
        return this.term.getString("Rank");
    }

    @Nullable
    public Boolean isExtendedValue() {
        return this.term.isExtendedValue();
    }

    public boolean isExtendedValueOrElse(final boolean defaultValue) {
        return this.term.isExtendedValueOrElse(defaultValue);
    }

    @Nullable
    public String getIsExtendedValueString() {
        // The key carries the def: prefix, unlike the other attribute keys read here.
        return this.term.getString("def:ExtendedValue");
    }

    @Nonnull
    public Collection<String> getCdiscSynonyms() {
        // Builds a new unmodifiable list of synonym texts on every call, in the term's synonym
        // order.
        return this.term.getCdiscSynonyms().stream()
                .map(AbstractContentElement::getElementContent)
                .collect(Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList));
    }

    @Nullable
    public String getCdiscDefinition() {
        // A term without a definition element yields null instead of throwing.
        return Optional.ofNullable(this.term.getCdiscDefinition())
                .map(AbstractContentElement::getElementContent)
                .orElse(null);
    }

    @Nullable
    public String getPreferredTerm() {
        // Same handling as getCdiscDefinition: an absent element gives null.
        return Optional.ofNullable(this.term.getPreferredTerm())
                .map(AbstractContentElement::getElementContent)
                .orElse(null);
    }

    @Nonnull
    public ReadonlyBag getExtensions() {
        return Bags.emptyBag();
    }

    @Nonnull
    public String toString() {
        // Delegates to the wrapped term, so two models over the same term print identically.
        return this.term.toString();
    }

}
