/*
 * Declares membership checks for a single token or a set of tokens, a release step for token sets,
 * and a seek over source and target query mappings.
 */
package net.sollatro.validator.data;

import java.util.List;
import java.util.Set;

import net.sollatro.validator.rules.expressions.PreparedQuery;

public interface Lookup {
    boolean contains(String token);

    boolean contains(Set<String> tokens);

    void release(Set<String> tokens);

    boolean seek(List<PreparedQuery.Mapping> sourceMappings,
        List<PreparedQuery.Mapping> targetMappings, boolean targetContains);
}
