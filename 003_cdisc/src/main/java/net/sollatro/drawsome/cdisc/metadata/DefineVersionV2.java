/*
 * Defines the Define 2.0 instance, which is version 2.0.0 on ODM 1.3.2 and is tied to the 2.0
 * standards, prefixes and origin types. It reports support for methods, comments, origins and
 * value lists. It reports no support for standards, computation methods, no-data flags, origin
 * sources, subclasses or metadata version comments. An origin is annotated CRF only when its type
 * equals the CRF literal exactly.
 */
package net.sollatro.drawsome.cdisc.metadata;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.models.enums.OriginType;
import net.sollatro.drawsome.models.Version;

final class DefineVersionV2 implements DefineVersion {
    @Nonnull
    public static final Version VERSION = new Version(2L, 0L, 0L);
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
        return DefineStandards.V2_0;
    }

    @Nonnull
    @Override
    public DefinePrefixes prefixes() {
        return DefinePrefixes.V2_0;
    }

    @Nonnull
    @Override
    public DefineOriginTypes originTypes() {
        return DefineOriginTypes.V2_0;
    }

    @Nonnull
    @Override
    public Version getOdmVersion() {
        return ODM_VERSION;
    }

    @Override
    public boolean supportsStandards() {
        return false;
    }

    @Override
    public boolean supportsMethods() {
        return true;
    }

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
        return false;
    }

    @Override
    public boolean supportsOrigins() {
        return true;
    }

    @Override
    public boolean supportsOriginSources() {
        return false;
    }

    @Override
    public boolean supportsSubclasses() {
        return false;
    }

    @Override
    public boolean supportsMetadataVersionComment() {
        return false;
    }

    @Override
    public boolean supportsValueLists() {
        return true;
    }

    @Override
    public boolean isAnnotatedCrfOrigin(@Nonnull OriginCriteria origin) {
        // The comparison is exact and case-sensitive, and equals is called on the CRF literal, so
        // a null type compares unequal; the origin's source is not consulted.
        return OriginType.CRF.getLiteral().equals(origin.getType());
    }
}
