/*
 * Reader contract for drug dictionary records, fixing the generic dictionary reader's element type
 * to DrugDictionaryEntry.
 */
package net.sollatro.drawsome.terminologies.whodd.b3;

import net.sollatro.drawsome.terminologies.DictionaryReader;
import net.sollatro.drawsome.terminologies.whodd.b3.models.DrugDictionaryEntry;

public interface DrugDictionaryEntryReader extends DictionaryReader<DrugDictionaryEntry> {

}
