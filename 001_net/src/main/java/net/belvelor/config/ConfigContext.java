/*
 * Holds the immutable settings that ConfigUtils reads while gathering engine configurations and
 * dictionaries, and exposes each one through a getter. The nested Builder takes one value per
 * fluent setter, and build copies every builder field into the final fields of a new context. A
 * value that is never set keeps the Java default: null for the paths and the callback, false for
 * the flags, and zero for the limit.
 */
package net.belvelor.config;

import net.belvelor.core.callback.EngineCallback;

public class ConfigContext {
    private final String configPath;
    private final String enginePath;
    private final boolean loadFromDir;
    private final boolean loadCustom;
    /**
     * Upper bound on how many versions ConfigUtils.getDictionaryDataFromS3 keeps per dictionary;
     * zero or a negative value means no cap.
     */
    private final int limit;
    /**
     * When true, ConfigUtils.getDictionaryDataFromS3 returns no dictionaries at all instead of
     * reading the S3 resource index.
     */
    private final boolean skipCTS3Download;
    private final EngineCallback callback;

    /**
     * The constructor is private, so contexts come only from Builder.build; values are copied
     * here, so later setter calls on the same builder don't change an already built context.
     */
    private ConfigContext(Builder builder) {
        configPath = builder.configPath;
        enginePath = builder.enginePath;
        loadFromDir = builder.loadFromDir;
        loadCustom = builder.loadCustom;
        limit = builder.limit;
        skipCTS3Download = builder.skipCTS3Download;
        callback = builder.callback;
    }

    public String getConfigPath() {
        return configPath;
    }

    public String getEnginePath() {
        return enginePath;
    }

    public boolean isLoadFromDir() {
        return loadFromDir;
    }

    public boolean isLoadCustom() {
        return loadCustom;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Returns the flag stored by Builder.withCTDownloadSkipped.
     */
    public boolean isCTS3DownloadASkipped() {
        return skipCTS3Download;
    }

    public EngineCallback getCallback() {
        return callback;
    }

    public static class Builder {
        private String configPath;
        private String enginePath;
        private boolean loadFromDir;
        private boolean loadCustom;
        private int limit;
        private boolean skipCTS3Download;
        private EngineCallback callback;

        public Builder withConfigPath(String configPath) {
            this.configPath = configPath;
            return this;
        }

        public Builder withEnginePath(String enginePath) {
            this.enginePath = enginePath;
            return this;
        }

        public Builder withLoadFromDir(boolean loadFromDir) {
            this.loadFromDir = loadFromDir;
            return this;
        }

        public Builder withLoadCustom(boolean loadCustom) {
            this.loadCustom = loadCustom;
            return this;
        }

        public Builder withLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder withCTDownloadSkipped(boolean skipCTS3Download) {
            this.skipCTS3Download = skipCTS3Download;
            return this;
        }

        public Builder withCallback(EngineCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * May be called more than once; each call gives a separate context that reflects the
         * builder's values at that moment.
         */
        public ConfigContext build() {
            return new ConfigContext(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}
