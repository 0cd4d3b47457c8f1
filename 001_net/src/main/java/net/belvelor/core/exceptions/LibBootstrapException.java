/*
 * Setup failure that also hands its handler the Lib it concerns.
 */
package net.belvelor.core.exceptions;

import net.belvelor.core.model.Lib;

/**
 * The engine or library version asked for is not known.
 */
public class LibBootstrapException extends BootstrapException {
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so after deserialization getLib returns null.
     */
    private final transient Lib lib;

    public LibBootstrapException(String message, Lib lib) {
        super(message);
        this.lib = lib;
    }

    public Lib getLib() {
        return lib;
    }
}
