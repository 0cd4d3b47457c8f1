/*
 * Holds the name and version of the system that generated a dataset, stored in a private key-value
 * bag under the two constants below, with the generic Bag methods acting on the same store.
 * Document keeps one in its own field, and asJson nests it as an object.
 */
package net.sollatro.drawsome.datasets.datasetjson.models.v1_1;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.Bag;
import net.sollatro.drawsome.data.DefaultBag;

/**
 * Represents the source system that generated a dataset JSON file.
 */
public final class SourceSystem implements Bag {
    public static final String NAME_FIELD_NAME = "name";
    public static final String VERSION_FIELD_NAME = "version";

    /**
     * Sole state of the object, final and never null; every accessor and Bag method delegates
     * here.
     */
    @Nonnull
    private final Bag properties = new DefaultBag();

    @Nullable
    public String getName() {
        return properties.getString(NAME_FIELD_NAME);
    }

    public void setName(@Nullable String name) {
        properties.setString(NAME_FIELD_NAME, name);
    }

    @Nullable
    public String getVersion() {
        return properties.getString(VERSION_FIELD_NAME);
    }

    public void setVersion(@Nullable String version) {
        properties.setString(VERSION_FIELD_NAME, version);
    }

    /**
     * Accepts any key; writing "name" or "version" here reaches the same entry that getName or
     * getVersion reads.
     */
    @Override
    public void setObject(@Nonnull String key, @Nullable Object value) {
        properties.setObject(key, value);
    }

    @Override
    public boolean remove(@Nonnull String key) {
        return properties.remove(key);
    }

    // region BAG IMPLEMENTATION

    @Override
    public int size() {
        return properties.size();
    }

    @Override
    @Nonnull
    public Set<String> getPropertyKeys() {
        return properties.getPropertyKeys();
    }

    @Override
    @Nullable
    public Object getObject(@Nonnull String key) {
        return properties.getObject(key);
    }

    // endregion
}
