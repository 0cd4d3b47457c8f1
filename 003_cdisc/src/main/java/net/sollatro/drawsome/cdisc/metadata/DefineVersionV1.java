/*
 * Defines the Define 1.0 instance, which is version 1.0.0 on ODM 1.2.1 and is tied to the 1.0
 * standards, prefixes and origin types. Of its feature flags, only computation methods is reported
 * as supported. An origin counts as annotated CRF when its type contains the CRF literal, ignoring
 * case.
 */
package net.sollatro.drawsome.cdisc.metadata;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.models.enums.OriginType;
import net.sollatro.drawsome.models.Version;

import org.apache.commons.lang3.StringUtils;

final class DefineVersionV1 implements DefineVersion {
    /**
     * Both versions are public so they can be read without an instance; the getters return these
     * same objects.
     */
    @Nonnull
    public static final Version VERSION = new Version(1L, 0L, 0L);
    @Nonnull
    public static final Version ODM_VERSION = new Version(1L, 2L, 1L);

    @Nonnull
    @Override
    public Version getVersion() {
        return VERSION;
    }

    @Nonnull
    @Override
    public DefineStandards standards() {
        return DefineStandards.V1_0;
    }

    @Nonnull
    @Override
    public DefinePrefixes prefixes() {
        return DefinePrefixes.V1_0;
    }

    @Nonnull
    @Override
    public DefineOriginTypes originTypes() {
        return DefineOriginTypes.V1_0;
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
        return false;
    }

    /**
     * This is the only true flag in this class. V2 and V2.1 do the opposite: they report false
     * here and true for supportsMethods.
     */
    @Override
    public boolean supportsComputationMethods() {
        return true;
    }

    @Override
    public boolean supportsComments() {
        return false;
    }

    @Override
    public boolean supportsHasNoData() {
        return false;
    }

    @Override
    public boolean supportsOrigins() {
        return false;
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
        return false;
    }

    @Override
    public boolean isAnnotatedCrfOrigin(@Nonnull OriginCriteria origin) {
        // The test is a case-insensitive substring match, looser than the exact equality used by
        // V2; a null type gives false.
        return StringUtils.containsIgnoreCase(origin.getType(), OriginType.CRF.getLiteral());
    }
}
