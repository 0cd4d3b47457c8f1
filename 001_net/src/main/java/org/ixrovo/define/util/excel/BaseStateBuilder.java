/*
 * Base for StateBuilder implementations: it stores each attribute under its lower-cased name and
 * lets subclasses find expected attributes that are absent or empty.
 */
package org.ixrovo.define.util.excel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import net.sollatro.parsing.excel.StateBuilder;

public abstract class BaseStateBuilder<T> implements StateBuilder<T> {
    protected final Map<String, String> attributes = new HashMap<>();

    @Override
    public void setAttribute(final String attribute, final String value) {
        attributes.put(attribute.toLowerCase(), value);
    }

    /**
     * Expected names are not lower-cased, so they must be passed lower-case to match. For example,
     * after setAttribute("ID", "") a check expecting "id" still reports "id".
     */
    protected Set<String> getMissingAttributes(final String... expectedAttributes) {
        final Set<String> expected = new HashSet<>(Arrays.asList(expectedAttributes));

        for (final Map.Entry<String, String> attribute : attributes.entrySet()) {
            if (StringUtils.isNotEmpty(attribute.getValue())) {
                expected.remove(attribute.getKey());
            }
        }

        return expected;
    }
}
