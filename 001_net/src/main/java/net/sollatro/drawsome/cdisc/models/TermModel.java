/*
 * Describes one controlled-terminology term: the code list text as given, the code list resolved
 * from it, and its annotations such as coded and decoded value, order, rank and extension flag.
 * Order, rank and the extension flag each come both as a typed value and as the original string.
 * The default order and rank methods fall back to a caller's value when the typed value is absent.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ReadonlyBag;

public interface TermModel {

    // Control Terminology - Given Data

    @Nullable
    String getCodeListText();

    // Control Terminology - Resolved

    /**
     * Code list by text
     */
    @Nullable CodeListModel getCodeList();

    // Control Terminology - Annotations

    @Nullable
    String getCodedValue();

    @Nullable
    Integer getOrderNumber();

    /**
     * Returns defaultValue only when getOrderNumber gives null; for example,
     * getOrderNumberOrElse(0) on a term without an order number yields 0.
     */
    default int getOrderNumberOrElse(int defaultValue) {
        Integer orderNumber = getOrderNumber();

        return (orderNumber == null) ? defaultValue : orderNumber;
    }

    @Nullable
    String getOrderNumberString();


    @Nullable
    Integer getRank();

    /**
     * Returns defaultValue when getRank is null; otherwise the rank is unboxed.
     */
    default int getRankOrElse(int defaultValue) {
        Integer rank = getRank();

        return (rank == null) ? defaultValue : rank;
    }

    @Nullable
    String getRankString();


    @Nullable
    String getDecodedValue();


    @Nullable
    String getNciCode();


    @Nullable
    Boolean isExtendedValue();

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
