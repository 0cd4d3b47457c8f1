/*
 * Base for engine adapters that parse the given version string once at construction and share two
 * fixed reference versions with subclasses.
 */
package net.belvelor.api;

import net.belvelor.core.model.Version;

public abstract class EngineAdapter {
    protected static final Version VALIDATOR_VERSION = Version.fromString("2.3");
    protected static final Version DEFINE_VERSION = Version.fromString("1.4");

    protected final Version version;

    protected EngineAdapter(String version) {
        this.version = Version.fromString(version);
    }
}
