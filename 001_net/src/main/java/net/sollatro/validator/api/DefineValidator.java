package net.sollatro.validator.api;

import java.util.concurrent.ExecutorService;

import net.sollatro.validator.api.model.ConfigOptions;
import net.sollatro.validator.api.model.SourceOptions;
import net.sollatro.validator.api.model.ValidationOptions;

/**
 * Validator for one define source; unlike DataValidator, its prepare methods take a single
 * SourceOptions rather than a list.
 */
public interface DefineValidator extends Validator {
    /** @see #prepare(SourceOptions, ConfigOptions, ValidationOptions) */
    default Validation prepare(final SourceOptions source, final ConfigOptions config) {
        // Omitted validation options are passed on as null.
        return prepare(source, config, null);
    }

    /**
     * Prepares a define validation.
     *
     * @param source The source options.
     * @param config The configuration options.
     * @param options The validation options.
     * @return A {@link Validation} instance that can be {@link Validation#execute() executed}.
     * @see #prepare(SourceOptions, ConfigOptions, ValidationOptions, ExecutorService)
     */
    default Validation prepare(final SourceOptions source, final ConfigOptions config, final ValidationOptions options) {
        // No executor is given here, so null is passed on and the implementation decides how work
        // is run.
        return prepare(source, config, options, null);
    }

    /**
     * Prepares a define validation.
     *
     * @param source The source options.
     * @param config The configuration options.
     * @param options The validation options.
     * @param service A work queue that determines the number of threads that will be used.
     * @return A {@link Validation} instance that can be {@link Validation#execute() executed}.
     */
    Validation prepare(final SourceOptions source, final ConfigOptions config, final ValidationOptions options, final ExecutorService service);
}
