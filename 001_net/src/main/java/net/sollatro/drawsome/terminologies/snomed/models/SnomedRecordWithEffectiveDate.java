package net.sollatro.drawsome.terminologies.snomed.models;

import java.time.LocalDate;

import javax.annotation.Nullable;

/**
 * Defines an API for a SNOMED element that has an <code>Effective Date</code> attribute.
 */
public interface SnomedRecordWithEffectiveDate {

    /**
     * The date specified in this data allows a time series of snapshots of the content to be played back in sequence
     * and ensuring the snapshot for each Effective Date contains all information available on that date.
     *
     * @return The date specified in this data allows a time series of snapshots of the content to be played back in
     * sequence and ensuring the snapshot for each Effective Date contains all information available on that date.
     */
    @Nullable
    LocalDate getEffectiveDate();
}
