/*
 * Holds one shared instance, returned by aspectOf, whose single expiration filter decides whether
 * a validation may begin.
 */
package net.belvelor.api.iq.advices;

import net.belvelor.api.iq.QualificationFilter;
import net.belvelor.api.iq.filters.ExpirationFilter;
import net.belvelor.api.validator.ValidatorOptions;
import net.belvelor.api.validator.ValidatorSource;
import net.belvelor.core.callback.EngineCallback;

/**
 * Runs before each validation: a validation starts only while the expiration check passes.
 */
public class ValidatorAdvice {
    private static final ValidatorAdvice INSTANCE = new ValidatorAdvice();
    private final QualificationFilter filter = new ExpirationFilter();

    public static ValidatorAdvice aspectOf() {
        return INSTANCE;
    }

    public void iqValidator(ValidatorSource source, ValidatorOptions options, EngineCallback callback) {
        // The filter is asked with a null request; when it fails, an IllegalStateException naming
        // the filter is thrown, so the validation never starts.
        if (!filter.qualify(null)) {
            throw new IllegalStateException(String.format("%s failed: validation is not available.", filter.getName()));
        }
    }
}
