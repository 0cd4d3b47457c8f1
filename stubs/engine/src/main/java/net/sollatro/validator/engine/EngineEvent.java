/*
 * Stand-in for the maker's validator engine (not served): a progress event. Not the maker's code.
 */
package net.sollatro.validator.engine;

import net.sollatro.validator.api.events.ValidationEvent;

final class EngineEvent implements ValidationEvent {
    private final Type type;
    private final State state;
    private final String name;
    private final long current;
    private final long maximum;
    private final long timestamp = System.currentTimeMillis();

    EngineEvent(Type type, State state, String name, long current, long maximum) {
        this.type = type;
        this.state = state;
        this.name = name;
        this.current = current;
        this.maximum = maximum;
    }

    @Override
    public long getCurrent() {
        return current;
    }

    @Override
    public long getMaximum() {
        return maximum;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public State getState() {
        return state;
    }

    /** Sub-processing events report their own count. */
    @Override
    public ValidationEvent getSubevent() {
        return null;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public Type getType() {
        return type;
    }
}
