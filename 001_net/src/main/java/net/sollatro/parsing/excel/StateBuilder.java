package net.sollatro.parsing.excel;

/**
 * The primary interface that will build out the parsing state
 *
 * @param <T> the type of state that this builder will build
 */
public interface StateBuilder<T> {

    /**
     * Sets an attribute on the state being built. Attributes
     * are the key-value pairs of the Attribute sheet.
     *
     * @param name name of the attribute
     * @param value value of the attribute
     */
    public void setAttribute(String name, String value);

    /**
     * Builds the state
     * @return the finalized state
     */
    public T build();
}
