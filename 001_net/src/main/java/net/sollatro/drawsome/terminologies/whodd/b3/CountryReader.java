/*
 * Reader contract for country records, fixing the generic dictionary reader's element type to
 * Country.
 */
package net.sollatro.drawsome.terminologies.whodd.b3;

import net.sollatro.drawsome.terminologies.DictionaryReader;
import net.sollatro.drawsome.terminologies.whodd.b3.models.Country;

public interface CountryReader extends DictionaryReader<Country> {

}
