/*
 * Carries the engine version and engine folder a job runs with, copied once from a Builder, along
 * with a running count of work items that can be raised one at a time or set outright. Subclasses
 * decide what a progress report does in tell, and their builders return themselves through getThis
 * so chained setters keep the subclass type.
 */
package net.belvelor.core.callback;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Progress callback that a job reports to, carrying the engine version and engine folder the job runs
 * with. Subclasses say what a progress report does through {@link #tell(String, String, long)}.
 */
public abstract class EngineCallback {

    private final String engineVersion;
    private final File engineFolder;
    /**
     * Atomic so extendBy and setLength called from several threads lose no updates; starts at zero
     * before any item is added.
     */
    private final AtomicLong length = new AtomicLong();

    protected EngineCallback(Builder builder) {
        this.engineVersion = builder.engineVersion;
        this.engineFolder = builder.engineFolder;
    }

    /**
     * Reports progress.
     *
     * @param origin      what is being processed
     * @param destination where it goes
     * @param pos         position reached
     */
    public abstract void tell(String origin, String destination, long pos);

    /**
     * Adds one item to the work to be done.
     *
     * @param item name of the item
     */
    public void extendBy(String item) {
        // The item name is neither stored nor checked, so the same name added twice counts twice.
        length.incrementAndGet();
    }

    public void setLength(long length) {
        this.length.set(length);
    }

    public long getLength() {
        return length.get();
    }

    public String getEngineVersion() {
        return engineVersion;
    }

    public File getEngineFolder() {
        return engineFolder;
    }

    public abstract static class Builder {
        private String engineVersion;
        private File engineFolder;

        protected abstract Builder getThis();

        public abstract EngineCallback build();

        /**
         * Takes the engine version and folder of another callback.
         */
        public Builder from(EngineCallback callback) {
            // A null callback changes nothing, so both values keep what was set before.
            if (callback != null) {
                this.engineVersion = callback.getEngineVersion();
                this.engineFolder = callback.getEngineFolder();
            }
            return getThis();
        }

        public Builder setEngineVersion(String engineVersion) {
            this.engineVersion = engineVersion;
            return getThis();
        }

        public Builder setEngineFolder(File engineFolder) {
            this.engineFolder = engineFolder;
            return getThis();
        }
    }
}
