package net.sollatro.validator.data;

import net.sollatro.validator.api.model.DataDetails;

/**
 * Internal implementation of {@link net.sollatro.validator.api.model.DataDetails}.
 */
public class InternalDataDetails implements DataDetails {
    private final int id;
    private final Info info;

    private final String name;

    /**
     * A key that can be used to differentiate multiple datasets with the same name.
     */
    private String key;

    /**
     *
     * @param name
     *            the dataset name
     * @param info
     *            the detailed dataset info
     */
    public InternalDataDetails(String name, Info info) {
        // An id of -1 marks a dataset that has no index identifier.
        this(-1, name, info);
    }

    /**
     *
     * @param id
     *            the dataset index identifier
     * @param info
     *            the detailed dataset info
     */
    public InternalDataDetails(int id, Info info) {
        // Details created by index have a null name.
        this(id, null, info);
    }

    /**
     * @param id
     *            the dataset index identifier
     * @param name
     *            the dataset name
     * @param info
     *            the detailed dataset info
     */
    public InternalDataDetails(int id, String name, Info info) {
        this.id = id;
        this.info = info;
        this.name = name;
    }

    /**
     * The key is the only mutable field. It stays null until set and is not covered by any
     * constructor.
     */
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public Info getInfo() {
        return this.info;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public String getName() {
        return this.name;
    }
}
