package net.sollatro.drawsome.terminologies.medrt;

import net.sollatro.drawsome.terminologies.DictionaryReader;
import net.sollatro.drawsome.terminologies.medrt.models.MedrtTerm;

/**
 * An object that can be used to read MED-RT term definitions from the MED-RT
 * file in the MED-RT terminology. It is important to note that every MED-RT
 * reader needs to be closed, which can be done automatically using the
 * try-with-resources statement.
 */
public interface MedrtTermReader extends DictionaryReader<MedrtTerm> {
}
