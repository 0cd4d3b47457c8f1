package net.sollatro.drawsome.terminologies;

/**
 * Raised by a {@link BaseDictionaryReader} for a record that could not be parsed; the record is skipped.
 */
public final class InvalidEntryEvent {
}
