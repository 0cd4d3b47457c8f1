package net.sollatro.validator.api.events;

public interface ValidationEvent {
    /**
     * Progress is reported as current out of maximum.
     */
    long getCurrent();
    long getMaximum();

    String getName();

    State getState();

    ValidationEvent getSubevent();

    long getTimestamp();

    Type getType();

    /**
     * Start is always the first state and Stop the last; InProgress falls between them.
     */
    public static enum State {
        /** The very beginning state of a {@link ValidationEvent}. */
        Start,

        /** An in-progress {@link ValidationEvent}. */
        InProgress,

        /** The very last state of a {@link ValidationEvent}. */
        Stop,
        ;
    }

    public static enum Type {
        /** A configuring {@link ValidationEvent}. */
        Configuring,

        /** A processing {@link ValidationEvent}. */
        Processing,

        /** A sub-processing {@link ValidationEvent}. */
        Subprocessing,
    }
}
