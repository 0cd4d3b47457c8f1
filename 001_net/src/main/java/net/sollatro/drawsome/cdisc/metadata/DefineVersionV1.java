/*
 * Describes Define-XML 1.0 for callers that branch on version. It returns fixed version numbers,
 * the shared V1_0 standards, prefix and origin-type singletons, and feature flags. It holds no
 * state, so every call gives the same answer.
 */
package net.sollatro.drawsome.cdisc.metadata;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.models.enums.OriginType;
import net.sollatro.drawsome.models.Version;
import net.sollatro.drawsome.utils.StringSupport;

final class DefineVersionV1 implements DefineVersion {
  /**
   * Define-XML 1.0.0, paired below with ODM 1.2.1.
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
   * Computation methods are the only feature this version reports as supported; every other
   * supports flag returns false.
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

  /**
   * An origin counts as an annotated CRF when its type contains the CRF literal anywhere, ignoring
   * case, so longer type texts that embed it also match; the source is not looked at.
   */
  @Override
  public boolean isAnnotatedCrfOrigin(@Nonnull final OriginCriteria origin) {
    return StringSupport.containsIgnoreCase(origin.getType(), OriginType.CRF.getLiteral());
  }
}
