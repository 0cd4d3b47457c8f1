package net.sollatro.drawsome.terminologies.delimited.models;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A dictionary entry maps a coded value to a decoded value.
 */
public final class DictionaryEntry
{
    /**
     * Either value may be null. Neither is checked or trimmed.
     */
    @Nullable
    private final String codedValue;

    @Nullable
    private final String decodedValue;

    /**
     * Creates a new dictionary entry with a coded value and decoded value.
     * @param codedValue a coded value.
     * @param decodedValue a decoded value.
     */
    public DictionaryEntry(@Nullable String codedValue, @Nullable String decodedValue)
    {
        this.codedValue = codedValue;
        this.decodedValue = decodedValue;
    }

    /**
     * Gets the coded value.
     * @return the coded value; <code>null</code>, if no coded value is defined.
     */
    @Nullable
    public String getCodedValue()
    {
        return this.codedValue;
    }

    /**
     * Gets the decoded value.
     * @return the decoded value; <code>null</code>, if no decoded value is defined.
     */
    @Nullable
    public String getDecodedValue()
    {
        return this.decodedValue;
    }

    @Override
    @Nonnull
    public String toString()
    {
        // A missing value prints as the text null, e.g. "A -> null".
        return this.codedValue + " -> " + this.decodedValue;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        DictionaryEntry that = (DictionaryEntry) o;

        // Two entries are equal only when both values match. The same coded value with different
        // decoded values gives distinct entries, and a Dictionary keeps both.
        return Objects.equals(codedValue, that.codedValue) &&
               Objects.equals(decodedValue, that.decodedValue);
    }

    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals, so equal entries hash alike in the Dictionary's
        // sets.
        return Objects.hash(codedValue, decodedValue);
    }
}
