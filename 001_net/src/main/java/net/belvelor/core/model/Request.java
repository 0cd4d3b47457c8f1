package net.belvelor.core.model;

/**
 * A request for a feature, handed to the qualification filters that decide whether it may run.
 */
public class Request {
    private final String feature;

    public Request(String feature) {
        this.feature = feature;
    }

    public String getFeature() {
        return feature;
    }

    @Override
    public String toString() {
        return feature;
    }
}
