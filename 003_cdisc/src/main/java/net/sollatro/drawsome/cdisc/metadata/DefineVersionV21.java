/*
 * Defines the Define 2.1 instance, which is version 2.1.0 on ODM 1.3.2 and is tied to the 2.1
 * standards, prefixes and origin types. Every feature flag is true except computation methods.
 * Because origin sources are supported here, an origin is recognised as annotated CRF from both
 * its type and its source.
 */
package net.sollatro.drawsome.cdisc.metadata;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.models.enums.OriginSource;
import net.sollatro.drawsome.cdisc.models.enums.OriginType;
import net.sollatro.drawsome.models.Version;

import org.apache.commons.lang3.StringUtils;

final class DefineVersionV21 implements DefineVersion {
    @Nonnull
    public static final Version VERSION = new Version(2L, 1L, 0L);
    @Nonnull
    private static final Version ODM_VERSION = new Version(1L, 3L, 2L);

    @Nonnull
    @Override
    public Version getVersion() {
        return VERSION;
    }

    @Nonnull
    @Override
    public DefineStandards standards() {
        return DefineStandards.V2_1;
    }

    @Nonnull
    @Override
    public DefinePrefixes prefixes() {
        return DefinePrefixes.V2_1;
    }

    @Nonnull
    @Override
    public DefineOriginTypes originTypes() {
        return DefineOriginTypes.V2_1;
    }

    @Nonnull
    @Override
    public Version getOdmVersion() {
        return ODM_VERSION;
    }

    @Override
    public boolean supportsStandards() {
        return true;
    }

    @Override
    public boolean supportsMethods() {
        return true;
    }

    /**
     * This returns false while supportsMethods returns true, the same split as Define 2.0 and the
     * reverse of Define 1.0.
     */
    @Override
    public boolean supportsComputationMethods() {
        return false;
    }

    @Override
    public boolean supportsComments() {
        return true;
    }

    @Override
    public boolean supportsHasNoData() {
        return true;
    }

    @Override
    public boolean supportsOrigins() {
        return true;
    }

    @Override
    public boolean supportsOriginSources() {
        return true;
    }

    @Override
    public boolean supportsSubclasses() {
        return true;
    }

    @Override
    public boolean supportsMetadataVersionComment() {
        return true;
    }

    @Override
    public boolean supportsValueLists() {
        return true;
    }

    @Override
    public boolean isAnnotatedCrfOrigin(@Nonnull OriginCriteria origin) {
        // Both conditions must hold: the type must equal the collected literal, and the source
        // must equal the investigator or subject literal. For example, a collected origin with any
        // other source is not annotated CRF, and a null source fails equalsAny.
        return OriginType.COLLECTED.getLiteral().equals(origin.getType())
                && StringUtils.equalsAny(origin.getSource(),
                                         OriginSource.INVESTIGATOR.getLiteral(),
                                         OriginSource.SUBJECT.getLiteral());
    }
}
