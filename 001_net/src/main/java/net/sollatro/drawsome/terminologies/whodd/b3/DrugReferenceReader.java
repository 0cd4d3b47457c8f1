/*
 * Reader contract for drug reference records, fixing the generic dictionary reader's element type
 * to DrugReference.
 */
package net.sollatro.drawsome.terminologies.whodd.b3;

import net.sollatro.drawsome.terminologies.DictionaryReader;
import net.sollatro.drawsome.terminologies.whodd.b3.models.DrugReference;

public interface DrugReferenceReader extends DictionaryReader<DrugReference> {

}
