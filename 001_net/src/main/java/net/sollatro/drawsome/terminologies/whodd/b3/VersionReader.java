/*
 * Reader contract for version records, fixing the generic dictionary reader's element type to
 * Version.
 */
package net.sollatro.drawsome.terminologies.whodd.b3;

import net.sollatro.drawsome.terminologies.DictionaryReader;
import net.sollatro.drawsome.terminologies.whodd.b3.models.Version;

public interface VersionReader extends DictionaryReader<Version> {

}
