/*
 * Carries the message and join point that DynamicContext.send packs, so the ContextSegment advice
 * can run logMessage through it.
 */
package net.belvelor.api.monitor.context;

import net.belvelor.core.model.ContextMessage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure running the body of {@link DynamicContext#send(ContextMessage)}.
 */

public class SendClosure
        extends AroundClosure {
    public SendClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] obj) {
        // Index 0 holds the message and index 1 holds the join point, matching the array that send
        // builds.
        Object[] state = this.state;
        DynamicContext.logMessage((ContextMessage) state[0], (JoinPoint) state[1]);
        return null;
    }
}
