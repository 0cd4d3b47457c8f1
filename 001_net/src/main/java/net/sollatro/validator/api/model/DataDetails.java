package net.sollatro.validator.api.model;

public interface DataDetails {
    int getId();

    Info getInfo();
    String getKey();

    /** The name of the data object, such as a SAS dataset. */
    String getName();

    /**
     * Tells whether a details object describes a whole data structure or a single variable.
     */
    public static enum Info {
        /** The {@link DataDetails} instance is a data structure, such as a SAS dataset. */
        Data,

        /** The {@link DataDetails} instance is a variable, if appropriate. */
        Variable,
    }
}
