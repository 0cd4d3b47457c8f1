/*
 * Wraps the path of a finished report; only this package can construct one.
 */
package net.belvelor.api.miner;

public class MinerResults {
    private final String fullPath;

    MinerResults(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getFullPath() {
        return fullPath;
    }
}
