/*
 * Fixes the generic dictionary reader's record type to UniiName for UNII name data.
 */
package net.sollatro.drawsome.terminologies.unii;

import net.sollatro.drawsome.terminologies.DictionaryReader;
import net.sollatro.drawsome.terminologies.unii.models.UniiName;

public interface UniiNameReader extends DictionaryReader<UniiName> {

}
