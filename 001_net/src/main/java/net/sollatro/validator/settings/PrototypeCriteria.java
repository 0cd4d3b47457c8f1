/*
 * Holds a dataset name and a variable list used as match criteria; criteria with no dataset name
 * and only the variable * count as the fallback.
 */
package net.sollatro.validator.settings;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

class PrototypeCriteria {
    private final String datasetName;
    private final List<String> variables;

    PrototypeCriteria(String datasetName, String[] variables) {
        this.datasetName = datasetName;
        // The list is fixed-size and backed by the given array.
        this.variables = Arrays.asList(variables);
    }

    String getDatasetName() {
        return datasetName;
    }

    boolean hasDatasetName() {
        return StringUtils.isNotEmpty(datasetName);
    }

    List<String> getVariables() {
        return variables;
    }

    boolean hasVariables() {
        return !variables.isEmpty();
    }

    /**
     * For example, (null, [*]) and ("", [*]) are fallback criteria, while (DM, [*]) and (null, [*,
     * X]) are not.
     */
    boolean isFallbackCriteria() {
        return !hasDatasetName() && variables.size() == 1 && variables.get(0).equals("*");
    }
}
