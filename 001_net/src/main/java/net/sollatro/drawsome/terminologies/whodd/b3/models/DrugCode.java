package net.sollatro.drawsome.terminologies.whodd.b3.models;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This is the WHODD drug code. It consists of a 6-character {@link #drugRecordNumber}, a 2-character
 * {@link #sequence1}, and a 3-character {@link #sequence2}.
 */
public final class DrugCode {

    /** The preferred drug base */
    private static final String PREFERRED_BASE_SEQUENCE = "01";
    /** The preferred salt sequence */
    private static final String PREFERRED_SALT_SEQUENCE = "001";

    /** The 6-character drug code */
    @Nonnull
    private final String drugRecordNumber;
    /** The first sequence number */
    @Nonnull
    private final String sequence1;
    /** The second sequence number */
    @Nonnull
    private final String sequence2;

    /**
     * Constructs a new, immutable instance. It is the responsibility of the caller to verify the length of {@code
     * drugRecordNumber}, {@code sequence1}, and {@code sequence2}.
     *
     * @param drugRecordNumber
     *     Instance field
     * @param sequence1
     *     Instance field
     * @param sequence2
     *     Instance field
     */
    private DrugCode(@Nonnull String drugRecordNumber, @Nonnull String sequence1, @Nonnull String sequence2) {
        // No checks are made here. Only from calls this constructor, after the lengths are
        // verified, so every instance holds parts of 6, 2 and 3 characters.
        this.drugRecordNumber = drugRecordNumber;
        this.sequence1 = sequence1;
        this.sequence2 = sequence2;
    }

    /**
     * This method asserts that {@code drugRecordNumber}, {@code sequence1}, and {@code sequence2} are valid.
     *
     * @param drugRecordNumber
     *     Instance field
     * @param sequence1
     *     Instance field
     * @param sequence2
     *     Instance field
     *
     * @return Valid drug code
     * @throws NullPointerException
     *          in the event that any of {@code drugRecordNumber}, {@code sequence1}, or {@code sequence2} is
     *          {@code null}
     * @throws IllegalArgumentException
     *          in the event that any of {@code drugRecordNumber}, {@code sequence1}, or {@code sequence2} has the
     *          wrong length
     */
    @Nonnull
    public static DrugCode from(@Nonnull String drugRecordNumber, @Nonnull String sequence1, @Nonnull String sequence2) {
        // Only null and length are checked, not that the characters are digits, so "ABCDEF", "0A"
        // and "00B" are accepted.
        Objects.requireNonNull(drugRecordNumber);
        Objects.requireNonNull(sequence1);
        Objects.requireNonNull(sequence2);

        if (drugRecordNumber.length() != 6) {
            throw new IllegalArgumentException("The WhoDD drug record number must be 6 characters.");
        }
        if (sequence1.length() != 2) {
            throw new IllegalArgumentException("The WhoDD sequence number 1 must be 2 characters.");
        }
        if (sequence2.length() != 3) {
            throw new IllegalArgumentException("The WhoDD sequence number 2 must be 3 characters.");
        }

        return new DrugCode(drugRecordNumber, sequence1, sequence2);
    }

    /**
     * Returns the drug record number, the 6-character part of this drug code.
     *
     * @return Instance field
     */
    @Nonnull
    public String getDrugRecordNumber() {
        return drugRecordNumber;
    }

    /**
     * Returns the first sequence number.
     *
     * @return Instance field
     */
    @Nonnull
    public String getSequence1() {
        return sequence1;
    }

    /**
     * Returns the second sequence number.
     *
     * @return Instance field
     */
    @Nonnull
    public String getSequence2() {
        return sequence2;
    }

    /**
     * Returns whether this drug code represents the preferred base name. This method checks both {@link #sequence1}
     * and {@link #sequence2}.
     *
     * @return {@code true} if this drug code represents the preferred base name; {@code false} otherwise
     */
    public boolean isPreferredBaseName() {
        // The preferred base name needs both "01" and "001". For example, 12345601001 is both the
        // preferred base and the preferred salt name, while 12345602001 is only the preferred salt
        // name.
        return PREFERRED_BASE_SEQUENCE.equals(sequence1) && isPreferredSaltName();
    }

    /**
     * Returns whether this drug code represents the preferred salt name. This method does not check
     * {@link #drugRecordNumber} or {@link #sequence1} and simply checks for a "001" suffix.
     *
     * @return {@code true} if this drug code represents the preferred salt name; {@code false} otherwise
     */
    public boolean isPreferredSaltName() {
        // Only the last three characters are compared.
        return PREFERRED_SALT_SEQUENCE.equals(sequence2);
    }

    /**
     * Returns whether another object is the same as this object. Two instances of this class are considered to be equal
     * if all of their respective fields are equal.
     *
     * @param o
     *     Object to compare
     *
     * @return {@code true} if {@code o} is the same as this object; {@code false} otherwise
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DrugCode drugCode = (DrugCode)o;
        // The parts are compared as text, so "01" and "1" would differ. from rejects "1" by its
        // length.
        return drugRecordNumber.equals(drugCode.drugRecordNumber)
            && sequence1.equals(drugCode.sequence1)
            && sequence2.equals(drugCode.sequence2);
    }

    /**
     * Returns the hash code of this drug code object.
     *
     * @return Instance hash code
     */
    @Override
    public int hashCode() {
        // This hashes the same three fields that equals compares, so equal codes get equal hashes
        // when used as map keys or in sets.
        return Objects.hash(drugRecordNumber, sequence1, sequence2);
    }

    /**
     * Returns the drug record number, the first sequence number, and the second sequence number concatenated as a
     * single string.
     *
     * @return Instance string representation
     */
    @Override
    @Nonnull
    public String toString() {
        // The result is always 11 characters in the same layout that parseDrugCode reads, so
        // parseDrugCode(code.toString()) rebuilds an equal code.
        return drugRecordNumber + sequence1 + sequence2;
    }

}
