package net.sollatro.drawsome.terminologies.ndfrt;

import net.sollatro.drawsome.terminologies.DictionaryReader;
import net.sollatro.drawsome.terminologies.ndfrt.models.NdfrtTerm;

/**
 * An object that can be used to read NDF-RT term definitions from the NDF-RT
 * file in the NDF-RT terminology. It is important to note that every NDF-RT
 * reader needs to be closed, which can be done automatically using a
 * try-with-resources statement.
 */
public interface NdfRtTermReader extends DictionaryReader<NdfrtTerm> {
}
