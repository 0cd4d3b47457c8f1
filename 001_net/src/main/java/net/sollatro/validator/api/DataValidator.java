/*
 * Validator that prepares a Validation from one or more sources plus configuration. Each
 * convenience overload fills in its missing arguments and delegates down to the single abstract
 * four-argument prepare, passing null for omitted validation options and executor service.
 */
package net.sollatro.validator.api;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import net.sollatro.validator.api.model.ConfigOptions;
import net.sollatro.validator.api.model.SourceOptions;
import net.sollatro.validator.api.model.ValidationOptions;

public interface DataValidator extends Validator {
    default Validation prepare(final SourceOptions source, final ConfigOptions config) {
        // The single source becomes an immutable one-element list.
        return prepare(Collections.singletonList(source), config);
    }

    default Validation prepare(final List<SourceOptions> sources, final ConfigOptions config) {
        return prepare(sources, config, null);
    }

    default Validation prepare(final List<SourceOptions> sources, final ConfigOptions config, final ValidationOptions options) {
        return prepare(sources, config, options, null);
    }

    Validation prepare(final List<SourceOptions> source, final ConfigOptions config, final ValidationOptions options, final ExecutorService service);
}
