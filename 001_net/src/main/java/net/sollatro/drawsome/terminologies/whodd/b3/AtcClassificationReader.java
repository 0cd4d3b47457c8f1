/*
 * Reader contract for ATC classification records, fixing the generic dictionary reader's element
 * type to AtcClassification.
 */
package net.sollatro.drawsome.terminologies.whodd.b3;

import net.sollatro.drawsome.terminologies.DictionaryReader;
import net.sollatro.drawsome.terminologies.whodd.b3.models.AtcClassification;

public interface AtcClassificationReader extends DictionaryReader<AtcClassification> {

}
