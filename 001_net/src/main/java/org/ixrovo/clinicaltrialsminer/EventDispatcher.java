/*
 * Keeps an insertion-ordered set of listeners and turns progress, start and stop notices into
 * MinerEvent objects delivered to each of them. Adding, removing, clearing and copying the set
 * synchronize on the dispatcher. Delivery iterates over a snapshot, so listeners may be added or
 * removed during a dispatch without disturbing it. Each listener call runs while holding that
 * listener's own lock.
 */
package org.ixrovo.clinicaltrialsminer;

import java.util.LinkedHashSet;
import java.util.Set;

public class EventDispatcher
{
    /**
     * A LinkedHashSet ignores a listener that is added twice, and delivers events in the order
     * listeners were first added.
     */
    private final Set<MinerListener> listeners = new LinkedHashSet<>();

//--Methods---------------------------------------------------------------------

    public synchronized void add(MinerListener listener)
    {
        listeners.add(listener);
    }
    
    public synchronized void clear()
    {
        listeners.clear();
    }
    
    public void fireTaskStart(String taskName, long currentTask, long totalTasks)
    {
        dispatchUpdated(new MinerEvent(MinerEvent.State.Processing, currentTask, totalTasks, taskName));
    }

    public void fireTaskIncrement(String taskName, long currentTask, long totalTasks)
    {
        MinerEvent event = new MinerEvent(MinerEvent.State.Processing, currentTask, totalTasks, taskName);
        dispatchUpdated(event);
    }

    public void fireTaskIncrement(MinerEvent event)
    {
        dispatchUpdated(event);
    }

    public void fireTaskCompleted(String taskName, long currentTask, long totalTasks)
    {
        dispatchUpdated(new MinerEvent(MinerEvent.State.Completed, currentTask, totalTasks, taskName));
    }

    public void fireGenerating(String resultPath)
    {
        dispatchUpdated(new MinerEvent(MinerEvent.State.Generating, resultPath));
    }

    public void fireStarted()
    {
        dispatchStarted(new MinerEvent());
    }

    public void fireStopped()
    {
        dispatchStopped(new MinerEvent());
    }

    public synchronized boolean remove(MinerListener listener)
    {
        return listeners.remove(listener);
    }
    
    /**
     * The snapshot is taken under the dispatcher lock, and the dispatch loops iterate this copy
     * outside the lock. A listener that registers or removes listeners while handling an event
     * therefore does not cause a ConcurrentModificationException.
     */
    private synchronized Set<MinerListener> copyListeners()
    {
        return new LinkedHashSet<>(listeners);
    }
    
    private void dispatchUpdated(MinerEvent event)
    {
        Set<MinerListener> listeners = copyListeners();

        for (MinerListener listener : listeners)
        {
            // Holding the listener's monitor keeps two dispatching threads from calling the same
            // listener at the same time.
            synchronized (listener)
            {
                listener.generatorProgressUpdated(event);
            }
        }
    }

    private void dispatchStarted(MinerEvent event)
    {
        Set<MinerListener> listeners = copyListeners();

        for (MinerListener listener : listeners)
        {
            synchronized (listener)
            {
                listener.generatorStarted(event);
            }
        }
    }

    private void dispatchStopped(MinerEvent event)
    {
        Set<MinerListener> listeners = copyListeners();

        for (MinerListener listener : listeners)
        {
            synchronized (listener)
            {
                listener.generatorStopped(event);
            }
        }
    }    
}
