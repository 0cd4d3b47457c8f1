/*
 * Maps a dataset context to a resolved domain, or to null when none fits.
 */
package net.sollatro.drawsome.cdisc.resolution;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface DomainResolver {

    @Nullable
    ResolvedDomain resolve(@Nonnull DatasetContext context);

}
