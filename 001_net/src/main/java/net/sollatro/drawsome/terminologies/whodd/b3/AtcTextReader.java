/*
 * Reader contract for ATC text records, fixing the generic dictionary reader's element type to
 * AtcText.
 */
package net.sollatro.drawsome.terminologies.whodd.b3;

import net.sollatro.drawsome.terminologies.DictionaryReader;
import net.sollatro.drawsome.terminologies.whodd.b3.models.AtcText;

public interface AtcTextReader extends DictionaryReader<AtcText> {

}
