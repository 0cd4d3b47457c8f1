package net.belvelor.api.iq;

import net.belvelor.core.model.Request;

/**
 * One installation qualification check that a request must pass.
 */
public interface QualificationFilter {

    /**
     * @return name of the check, as logs and reports show it
     */
    String getName();

    /**
     * @return whether the request may run
     */
    boolean qualify(Request request);
}
