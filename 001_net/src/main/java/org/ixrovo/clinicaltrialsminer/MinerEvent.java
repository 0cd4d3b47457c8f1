/*
 * Records one progress step of the miner: a state, current and maximum counts, a task name or
 * result path, and the creation time in milliseconds. The shorter constructors delegate to the
 * four-argument one. They fill omitted counts with -1 and an omitted name or state with null, so
 * readers must treat -1 as not given. Only the subevent can change after construction.
 */
package org.ixrovo.clinicaltrialsminer;

public class MinerEvent
{
    public static class OutcomeEvent extends FileCountEvent
    {
        private final OutcomeMeasure outcome;

        public OutcomeEvent(OutcomeMeasure outcome, int fileCount)
        {
            super(fileCount);

            this.outcome = outcome;
        }

        public OutcomeMeasure getOutcome()
        {
            return outcome;
        }
    }

    /**
     * This constructor implicitly calls the no-argument MinerEvent constructor, so state and name
     * are null and current and maximum are -1. Only the file count, and in OutcomeEvent the
     * outcome, carry data.
     */
    public static class FileCountEvent extends MinerEvent
    {
        private final int fileCount;

        public FileCountEvent(int fileCount)
        {
            this.fileCount = fileCount;
        }

        public int getFileCount()
        {
            return fileCount;
        }
    }

    public enum State {Parsing, Processing, Generating, Completed}
    
//--Constants-------------------------------------------------------------------

    private static int NULL_INT= -1;

//--Fields----------------------------------------------------------------------

    private final long timestamp;
    private final State state;
    private final long current;
    private final long maximum;
    private final String name;

    /**
     * This is the only mutable field; it is null until setSubevent is called.
     */
    private MinerEvent subevent = null;
    
//--Constructors----------------------------------------------------------------    
    
    public MinerEvent(State state, long current, long maximum, String name)
    {
        // Stamped at construction, so it records when the event was created, not when listeners
        // receive it.
        timestamp = System.currentTimeMillis();

        this.state = state;
        this.current = current;
        this.maximum = maximum;
        this.name = name;        
    }

    public MinerEvent(State state, long current, String name)
    {
        this(state, current, NULL_INT, name);
    }

    public MinerEvent(State state, String name)
    {
        this(state, NULL_INT, NULL_INT, name);
    }

    public MinerEvent(State state, long current)
    {
        this(state, current, NULL_INT, null);
    }
    
    public MinerEvent()
    {
        this(null, NULL_INT, NULL_INT, null);
    }
    
//--Get/Set methods-------------------------------------------------------------    
    
    public long getCurrent()
    {
        return current;
    }

    public long getMaximum()
    {
        return maximum;
    }

    public String getName()
    {
        return name;
    }

    public State getState()
    {
        return state;
    }

    public MinerEvent getSubevent()
    {
        return subevent;
    }

    public long getTimestamp()
    {
        return timestamp;
    }
    
    public void setSubevent(MinerEvent event)
    {
        subevent = event;
    }
}
