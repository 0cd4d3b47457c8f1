/*
 * Collects each covered entity in the order added, duplicates included.
 */
package org.ixrovo.validator.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The entities a validation run covered.
 */
public class SimpleMetrics {
    private final List<EntityDetails> entities = new ArrayList<>();

    public void addEntity(EntityDetails entity) {
        entities.add(entity);
    }
}
