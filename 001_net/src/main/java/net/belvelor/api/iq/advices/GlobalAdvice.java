/*
 * One shared instance, returned by aspectOf, runs its filters in array order each time iqGlobal is
 * called.
 */
package net.belvelor.api.iq.advices;

import net.belvelor.api.iq.QualificationFilter;
import net.belvelor.api.iq.filters.ExpirationFilter;
import net.belvelor.api.iq.filters.OSFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the checks that hold for the whole application (allowed OS, expiration date) whenever the
 * libraries are loaded: a failed expiration check refuses the run, a failed OS check is logged.
 */
public class GlobalAdvice {
    private static final Logger LOGGER = LoggerFactory.getLogger(GlobalAdvice.class);
    private static final GlobalAdvice INSTANCE = new GlobalAdvice();
    /**
     * The OS check comes first, so a failing OS is logged even when the expiration check then
     * throws.
     */
    private final QualificationFilter[] filters = {new OSFilter(), new ExpirationFilter()};

    public static GlobalAdvice aspectOf() {
        return INSTANCE;
    }

    public void iqGlobal() {
        for (QualificationFilter filter : filters) {
            if (!filter.qualify(null)) {
                // Only a failed expiration filter throws; any other failing filter is logged and
                // the loop goes on to the next one.
                if (filter instanceof ExpirationFilter) {
                    throw new IllegalStateException(String.format("%s failed: the application is not available.", filter.getName()));
                }
                LOGGER.error("{} failed", filter.getName());
            }
        }
    }
}
