/*
 * Carries every setting of one validation run as an immutable value. The Builder collects the
 * settings through chainable setters with a few defaults, and build copies each field into the new
 * object. The define standard path and the engine version also feed the define analytics event.
 * getConfigOptions is the one derived view: it turns the config file and the versioned standards
 * into the engine's ConfigOptions.
 */
package net.belvelor.api.validator;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import net.belvelor.api.model.FileSource;
import net.belvelor.api.model.StandardDef;
import net.belvelor.core.callback.EngineCallback;
import net.sollatro.validator.api.model.ConfigOptions;

/**
 * Settings of one validation: the engine and where its modules are, the standard and its config,
 * the dictionaries and terminologies (standards), the define.xml, the report, and who runs it.
 */
public class ValidatorOptions {
    private final String version;
    private final Path modulesPath;
    /**
     * Defaults to the number of available processors unless the builder is told otherwise.
     */
    private final int threadCount;
    private final boolean useEnhancedSas;
    private final boolean generateRuleMetrics;
    private final boolean autoDisplayDomainKeys;
    private final StandardDef standard;
    /**
     * Never null when built through the Builder: either an empty immutable list or an immutable
     * copy of the caller's list.
     */
    private final List<StandardDef> standards;
    private final String config;
    private final FileSource define;
    /**
     * A file path, not a name: the analytics event reports only its base name.
     */
    private final String defineStandard;
    private final File report;
    private final String userId;
    private final String anonymousId;
    private final String applicationVersion;

    /**
     * Copies every builder field, so later setter calls on the same builder leave this object
     * unchanged. The standards list is immutable, so sharing it with the builder cannot change
     * this object either.
     */
    private ValidatorOptions(Builder builder) {
        this.version = builder.version;
        this.modulesPath = builder.modulesPath;
        this.threadCount = builder.threadCount;
        this.useEnhancedSas = builder.useEnhancedSas;
        this.generateRuleMetrics = builder.generateRuleMetrics;
        this.autoDisplayDomainKeys = builder.autoDisplayDomainKeys;
        this.standard = builder.standard;
        this.standards = builder.standards;
        this.config = builder.config;
        this.define = builder.define;
        this.defineStandard = builder.defineStandard;
        this.report = builder.report;
        this.userId = builder.userId;
        this.anonymousId = builder.anonymousId;
        this.applicationVersion = builder.applicationVersion;
    }

    public String getVersion() {
        return version;
    }

    public Path getModulesPath() {
        return modulesPath;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public boolean useEnhancedSas() {
        return useEnhancedSas;
    }

    public boolean generateRuleMetrics() {
        return generateRuleMetrics;
    }

    public boolean autoDisplayDomainKeys() {
        return autoDisplayDomainKeys;
    }

    /** No option of the CLI turns the AMQ filter on. */
    public boolean useAmqFilter() {
        return false;
    }

    public StandardDef getStandard() {
        return standard;
    }

    public List<StandardDef> getStandards() {
        return standards;
    }

    public String getConfig() {
        return config;
    }

    public FileSource getDefine() {
        return define;
    }

    public String getDefineStandard() {
        return defineStandard;
    }

    public File getReport() {
        return report;
    }

    public String getUserId() {
        return userId;
    }

    public String getAnonymousId() {
        return anonymousId;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    /**
     * The config file, with the version of every standard that has one under its property name,
     * e.g. "MedDRA.Version" = "26.0".
     */
    public ConfigOptions getConfigOptions(EngineCallback callback) {
        ConfigOptions.Builder builder = ConfigOptions.builder().withConfig(config);
        // Standards whose version is null or empty add no property. For example, a dictionary with
        // version "26.0" adds one property and one with "" adds none.
        for (StandardDef def : standards) {
            if (!Strings.isNullOrEmpty(def.getVersion())) {
                builder.withProperty(def.asProperty(), def.getVersion());
            }
        }
        return builder.build();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Every setter returns the builder for chaining. Nothing is checked, so unset fields reach the
     * options as null, false or their default.
     */
    public static class Builder {
        private String version;
        private Path modulesPath;
        /**
         * Read once, when the builder is created.
         */
        private int threadCount = Runtime.getRuntime().availableProcessors();
        private boolean useEnhancedSas;
        private boolean generateRuleMetrics;
        private boolean autoDisplayDomainKeys;
        private StandardDef standard;
        /**
         * Empty by default, so getConfigOptions loops over nothing when no standards are set.
         */
        private List<StandardDef> standards = ImmutableList.of();
        private String config;
        private FileSource define;
        private String defineStandard;
        private File report;
        private String userId;
        private String anonymousId;
        private String applicationVersion;

        public Builder withVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder withModulesPath(Path modulesPath) {
            this.modulesPath = modulesPath;
            return this;
        }

        public Builder withThreadCount(int threadCount) {
            this.threadCount = threadCount;
            return this;
        }

        public Builder withEnhancedSas(boolean useEnhancedSas) {
            this.useEnhancedSas = useEnhancedSas;
            return this;
        }

        public Builder withRuleMetrics(boolean generateRuleMetrics) {
            this.generateRuleMetrics = generateRuleMetrics;
            return this;
        }

        public Builder withAutoDisplayDomainKeys(boolean autoDisplayDomainKeys) {
            this.autoDisplayDomainKeys = autoDisplayDomainKeys;
            return this;
        }

        public Builder withStandard(StandardDef standard) {
            this.standard = standard;
            return this;
        }

        public Builder withStandards(List<StandardDef> standards) {
            // ImmutableList.copyOf detaches the options from later changes to the caller's list.
            // It throws on a null list or a null element.
            this.standards = ImmutableList.copyOf(standards);
            return this;
        }

        public Builder withConfig(String config) {
            this.config = config;
            return this;
        }

        public Builder withDefine(FileSource define) {
            this.define = define;
            return this;
        }

        public Builder withDefineStandard(String defineStandard) {
            this.defineStandard = defineStandard;
            return this;
        }

        public Builder withReport(File report) {
            this.report = report;
            return this;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder withAnonymousId(String anonymousId) {
            this.anonymousId = anonymousId;
            return this;
        }

        public Builder withApplicationVersion(String applicationVersion) {
            this.applicationVersion = applicationVersion;
            return this;
        }

        /**
         * A builder can build any number of options, and each gets the values set so far.
         */
        public ValidatorOptions build() {
            return new ValidatorOptions(this);
        }
    }
}
