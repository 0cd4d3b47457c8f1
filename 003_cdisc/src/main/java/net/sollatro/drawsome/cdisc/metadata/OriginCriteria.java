/*
 * Holds the type and source of an origin, both nullable, which the annotated CRF checks read.
 */
package net.sollatro.drawsome.cdisc.metadata;

import javax.annotation.Nullable;

public interface OriginCriteria {
    @Nullable
    String getType();

    @Nullable
    String getSource();
}
