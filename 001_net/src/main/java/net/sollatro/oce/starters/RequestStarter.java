package net.sollatro.oce.starters;

import net.sollatro.oce.events.Listener;
import net.sollatro.oce.events.StateEvent;
import net.sollatro.oce.model.request.Request;

import rx.Observable;

/**
 * This interface allows start subscription with the request specified
 */
public interface RequestStarter {

    /**
     * Starts
     *
     * @param request  The request to schedule
     * @param listener The notification listener
     * @return Start subscription observable
     */
    Observable<Void> start(Request request, Listener<StateEvent> listener);
}
