/*
 * Describes Define-XML 2.1, paired with ODM 1.3.2, for callers that branch on version. It returns
 * the shared V2_1 standards, prefix and origin-type singletons plus feature flags, and it is
 * stateless, so each call gives the same answer.
 */
package net.sollatro.drawsome.cdisc.metadata;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.models.enums.OriginSource;
import net.sollatro.drawsome.cdisc.models.enums.OriginType;
import net.sollatro.drawsome.models.Version;
import net.sollatro.drawsome.utils.StringSupport;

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
   * Methods are supported but the separate computation-method form is not; this is the only false
   * flag here, the reverse of the 1.0 class, where it is the only true one.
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

  /**
   * Unlike the 1.0 substring test, the type must equal the Collected literal exactly, case
   * included, and the source must match one of the two listed literals; an origin typed Collected
   * with any other source, or one typed with the CRF literal, is not treated as an annotated CRF.
   */
  @Override
  public boolean isAnnotatedCrfOrigin(@Nonnull final OriginCriteria origin) {
    // NB: Origin/@Type='Collected' with Origin/@Source in ('Investigator', 'Subject') is treated as an annotated CRF origin
    return OriginType.COLLECTED.getLiteral().equals(origin.getType()) &&
           StringSupport.equalsAny(
               origin.getSource(),
               OriginSource.INVESTIGATOR.getLiteral(),
               OriginSource.SUBJECT.getLiteral()
           );
  }
}
