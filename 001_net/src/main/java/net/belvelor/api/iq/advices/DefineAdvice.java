/*
 * One shared instance, returned by aspectOf, asks its expiration filter before each define.xml
 * job.
 */
package net.belvelor.api.iq.advices;

import net.belvelor.api.iq.QualificationFilter;
import net.belvelor.api.iq.filters.ExpirationFilter;

/**
 * Runs before each define.xml job: it starts only while the expiration check passes.
 */
public class DefineAdvice {
    private static final DefineAdvice INSTANCE = new DefineAdvice();
    private final QualificationFilter filter = new ExpirationFilter();

    public static DefineAdvice aspectOf() {
        return INSTANCE;
    }

    public void iqDefine() {
        // A null request is passed; a failed check throws IllegalStateException naming the filter.
        if (!filter.qualify(null)) {
            throw new IllegalStateException(String.format("%s failed: define.xml jobs are not available.", filter.getName()));
        }
    }
}
