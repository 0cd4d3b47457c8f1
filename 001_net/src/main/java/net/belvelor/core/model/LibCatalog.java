/*
 * Identifies a kind of library by a location and the property key its version is read under.
 */
package net.belvelor.core.model;

/**
 * A kind of library an engine version names in its libs.properties.
 */
public interface LibCatalog {

    /**
     * Any library: used where the engine is accepted without a known library version.
     */
    LibCatalog ANY = new LibCatalog() {
        @Override
        public String getLocation() {
            // ANY answers "any" to both, so a Lib built with it prints as engine/any=version.
            return "any";
        }

        @Override
        public String getPropertyName() {
            return "any";
        }
    };

    String getLocation();

    /**
     * @return key of the library version in libs.properties
     */
    String getPropertyName();
}
