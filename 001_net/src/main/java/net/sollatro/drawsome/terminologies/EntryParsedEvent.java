package net.sollatro.drawsome.terminologies;

/**
 * Raised by a {@link BaseDictionaryReader} for each entry it parsed.
 *
 * @param <T> The type of the entry.
 */
public final class EntryParsedEvent<T> {
}
