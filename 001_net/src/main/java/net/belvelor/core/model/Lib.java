/*
 * Immutable holder of an engine version, one library's version and the LibCatalog saying which
 * library that is.
 */
package net.belvelor.core.model;

/**
 * The engine version a job runs with and the version of one of its libraries.
 */
public final class Lib {
    private final String engine;
    private final String version;
    private final LibCatalog catalog;

    private Lib(String engine, String version, LibCatalog catalog) {
        this.engine = engine;
        this.version = version;
        this.catalog = catalog;
    }

    public static Lib lib(String engine, String version, LibCatalog catalog) {
        return new Lib(engine, version, catalog);
    }

    /**
     * A library that has the engine's own version.
     */
    public static Lib lib(String version, LibCatalog catalog) {
        return new Lib(version, version, catalog);
    }

    public String getEngine() {
        return engine;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // Prints engine, catalog property name and version, so engine "2.0", property "x" and
        // version "1.1" give "2.0/x=1.1"; a null catalog makes this throw.
        return engine + "/" + catalog.getPropertyName() + "=" + version;
    }
}
