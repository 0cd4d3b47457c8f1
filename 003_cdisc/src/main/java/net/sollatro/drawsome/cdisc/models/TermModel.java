/*
 * Read-only view of one controlled-terminology term. It exposes the code list as raw text and as a
 * resolved model, the coded and decoded values, order and rank as numbers and as raw strings, an
 * extension flag, synonyms, a definition, a preferred term and a bag of extra properties. Synonyms
 * and extensions are declared non-null; the other plain getters may return null.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ReadonlyBag;

public interface TermModel {

    @Nullable
    String getCodeListText();

    @Nullable
    CodeListModel getCodeList();

    @Nullable
    String getCodedValue();

    @Nullable
    Integer getOrderNumber();

    /**
     * Unboxes getOrderNumber() and substitutes defaultValue when it is null. A null order with a
     * default of 0 gives 0, and an order of 3 gives 3.
     */
    default int getOrderNumberOrElse(int defaultValue) {
        final Integer orderNumber = getOrderNumber();
        return orderNumber == null ? defaultValue : orderNumber;
    }

    @Nullable
    String getOrderNumberString();

    @Nullable
    Integer getRank();

    default int getRankOrElse(int defaultValue) {
        final Integer rank = getRank();
        return rank == null ? defaultValue : rank;
    }

    @Nullable
    String getRankString();

    @Nullable
    String getDecodedValue();

    @Nullable
    String getNciCode();

    @Nullable
    Boolean isExtendedValue();

    /**
     * Has no default body, unlike the order and rank helpers, so each implementation supplies its
     * own fallback.
     */
    boolean isExtendedValueOrElse(boolean defaultValue);

    @Nullable
    String getIsExtendedValueString();

    @Nonnull
    Collection<String> getCdiscSynonyms();

    @Nullable
    String getCdiscDefinition();

    @Nullable
    String getPreferredTerm();

    @Nonnull
    ReadonlyBag getExtensions();
}
