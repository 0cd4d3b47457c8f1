/*
 * Reader contract for manufacturer records, fixing the generic dictionary reader's element type to
 * Manufacturer.
 */
package net.sollatro.drawsome.terminologies.whodd.b3;

import net.sollatro.drawsome.terminologies.DictionaryReader;
import net.sollatro.drawsome.terminologies.whodd.b3.models.Manufacturer;

public interface ManufacturerReader extends DictionaryReader<Manufacturer> {

}
