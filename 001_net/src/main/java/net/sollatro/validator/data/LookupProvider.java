/*
 * Declares how a Lookup is obtained or requested by reference dataset name and pattern set, and
 * how a dataset's existence is checked.
 */
package net.sollatro.validator.data;

import java.util.Set;

public interface LookupProvider {

    Lookup get(String referenceDatasetName, Set<String> patterns);

    void request(String referenceDatasetName, Set<String> patterns);

    boolean verifyExists(String referenceDatasetName);

    boolean verifyExists(String referenceDatasetName, Set<String> patterns);

}
