package net.sollatro.drawsome.terminologies.delimited.models;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * A dictionary that maps coded values to decoded values.
 */
public final class Dictionary
{
    /**
     * Keys are coded values in first-added order, and each maps to its entries in the order they
     * were added. Because entries sit in a set, adding an equal entry (same coded and decoded
     * value) again stores it only once.
     */
    @Nonnull
    private final Map<String, Set<DictionaryEntry>> lookup = new LinkedHashMap<>();

    /**
     * Adds a dictionary entry to this dictionary.
     * @param entry the dictionary entry to be added to this dictionary.
     */
    public void add(@Nonnull DictionaryEntry entry)
    {
        Objects.requireNonNull(entry);
        // A null coded value is a legal key here, so all entries without a coded value are grouped
        // under null.
        Set<DictionaryEntry> entries = lookup.computeIfAbsent(entry.getCodedValue(), c -> new LinkedHashSet<>());
        entries.add(entry);
    }

    /**
     * Gets the collection of all coded values defined in this dictionary.
     * @return a <strong>non-<code>null</code></strong> collection of all coded values defined in this dictionary.
     */
    @Nonnull
    public Collection<String> getCodedValues()
    {
        // This is the live key set, so it reflects coded values added later.
        return lookup.keySet();
    }

    /**
     * Gets if this dictionary contains a specific coded value.
     * @param codedValue a coded value to check if this dictionary contains.
     * @return <code>true</code> if this dictionary contains the given coded value; <code>false</code> otherwise.
     */
    public boolean hasCodedValue(@Nonnull String codedValue)
    {
        return lookup.containsKey(codedValue);
    }

    /**
     * Gets the collection of dictionary entries associated with a specific coded value.
     * @param codedValue a coded value.
     * @return a <strong>non-<code>null</code></strong> collection of dictionary entries associated with a specific
     *         coded value, if this dictionary contains the coded value; an empty collection, otherwise.
     */
    @Nonnull
    public Collection<DictionaryEntry> getEntries(@Nonnull String codedValue)
    {
        Set<DictionaryEntry> entries = lookup.get(codedValue);

        if (entries == null)
        {
            return Collections.emptySet();
        }

        // Read-only view of the stored set. Entries added later under the same coded value still
        // show through it.
        return Collections.unmodifiableCollection(entries);
    }
}
