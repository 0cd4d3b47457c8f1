/*
 * Reader contract for substance records, fixing the generic dictionary reader's element type to
 * Substance.
 */
package net.sollatro.drawsome.terminologies.whodd.b3;

import net.sollatro.drawsome.terminologies.DictionaryReader;
import net.sollatro.drawsome.terminologies.whodd.b3.models.Substance;

public interface SubstanceReader extends DictionaryReader<Substance> {

}
