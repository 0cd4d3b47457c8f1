/*
 * Callback contract for miner progress, with one method each for progress updates, the start and
 * the stop.
 */
package org.ixrovo.clinicaltrialsminer;

public interface MinerListener
{

//--Methods---------------------------------------------------------------------

    public void generatorProgressUpdated(MinerEvent event);

    public void generatorStarted(MinerEvent event);

    public void generatorStopped(MinerEvent event);
}
