/*
 * Builds a BaseArtifact that lists the S3 folder of one config version and keeps, through a
 * predicate, either folder entries or file entries that match a root, an agency and an extension.
 * Values arrive through fluent setters on the builder. setCallback replaces the given callback
 * with a wrapper built together with the current engineVersion, so setEngineVersion has to come
 * first. build creates a ListArtifact. Its constructor resolves the S3 path from root,
 * configVersion and the wrapper's engine folder. Its predicate reads the builder's dir, root,
 * agency and ext fields each time it is applied.
 */
package net.belvelor.config;

import com.google.common.base.Predicate;

import java.io.File;

import net.belvelor.core.callback.EngineCallback;
import net.belvelor.core.proxy.ProxyUtils;
import net.belvelor.model.BaseArtifact;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

class ConfigDataArtifactBuilder {
    private String engineVersion;
    private String root;
    private EngineCallback callback;
    private boolean dir;
    private String configVersion;
    private String ext;
    private String agency;

    public ConfigDataArtifactBuilder setEngineVersion(String engineVersion) {
        this.engineVersion = engineVersion;
        return this;
    }

    public ConfigDataArtifactBuilder setRoot(String root) {
        this.root = root;
        return this;
    }

    public ConfigDataArtifactBuilder setExt(String ext) {
        this.ext = ext;
        return this;
    }

    public ConfigDataArtifactBuilder setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
        return this;
    }

    public ConfigDataArtifactBuilder setAgency(String agency) {
        this.agency = agency;
        return this;
    }

    /**
     * Builds the wrapper through EngineCallback.Builder.from with this builder's engineVersion, so
     * a later setEngineVersion call does not reach the stored callback.
     */
    public ConfigDataArtifactBuilder setCallback(EngineCallback callback) {
        EngineCallback.Builder builder = new EngineCallback.Builder() {
            @Override
            protected EngineCallback.Builder getThis() {
                return this;
            }

            @Override
            public EngineCallback build() {
                // Copy of the given callback that forwards progress to the original one
                return new EngineCallback(this) {
                    @Override
                    public void tell(String origin, String destination, long pos) {
                        callback.tell(origin, destination, pos);
                    }
                };
            }
        };
        // The order matters: engineVersion is read here, when setCallback runs, not when build
        // runs.
        this.callback = builder.from(callback).setEngineVersion(engineVersion).build();
        return this;
    }

    public ConfigDataArtifactBuilder setDir(boolean dir) {
        this.dir = dir;
        return this;
    }

    @SuppressWarnings("WeakerAccess")
    private class ListArtifact extends BaseArtifact {

        /**
         * Requires setCallback to have run before build, because the S3 path is taken from
         * callback.getEngineFolder() right away.
         */
        private ListArtifact() {
            super(ProxyUtils.getS3Path(ProxyUtils.newVersionInfo(root, configVersion, callback.getEngineFolder())),
                    new File("."),
                    new Predicate<String>() {
                        public boolean apply(String input) {
                            // Null entries are never kept.
                            if (input == null) {
                                return false;
                            }

                            // Folder mode and file mode are exclusive; build forces file mode when
                            // no extension is given.
                            if (dir) {
                                return keepDir(input, root);
                            } else {
                                return keepFile(input, root, agency, ext);
                            }
                        }
                    }
            );

        }

        /**
         * Returns the wrapping callback built in setCallback, not the one the caller passed in.
         */
        @Override
        public EngineCallback getCallback() {
            return callback;
        }
    }

    /**
     * A blank extension switches off folder mode on the builder itself, so the predicate falls
     * back to keepFile, which then accepts any extension.
     */
    ListArtifact build() {
        if (StringUtils.isBlank(ext)) {
            dir = false;
        }

        return new ListArtifact();
    }

    /**
     * Keeps an entry that contains root, ignoring case, and has no extension. For example, with
     * root "configs", "configs/2204" is kept and "configs/2204/a.xml" is not.
     */
    private static boolean keepDir(final String input, final String root) {
        if (Strings.CI.contains(input, root) && FilenameUtils.getExtension(input).isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Keeps an entry that has an extension, contains root and the identifier (both ignoring case),
     * and whose extension equals ext when ext is set. A null identifier becomes an empty string,
     * which matches every entry. For example, with root "configs", identifier "FDA" and ext "xml",
     * "configs/FDA/x.xml" is kept and "configs/FDA/x.json" is not.
     */
    private static boolean keepFile(final String input, final String root, final String identifier, final String ext) {
        boolean isExt = StringUtils.isBlank(ext) || ext.equalsIgnoreCase(FilenameUtils.getExtension(input));
        if (isExt && Strings.CI.contains(input, root) &&
                Strings.CI.contains(input, StringUtils.defaultString(identifier)) &&
                !FilenameUtils.getExtension(input).isEmpty()) {
            return true;
        }
        return false;
    }

    static ConfigDataArtifactBuilder builder() {
        return new ConfigDataArtifactBuilder();
    }
}
