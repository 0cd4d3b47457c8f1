/*
 * Lists the supported coding dictionaries as an enum whose constants each carry a display name,
 * returned by both getDisplayName and toString. A display name can differ from its constant name:
 * WHODD_B3 shows as WHODD and NDF_RT as NDF-RT.
 */
package net.sollatro.drawsome.cdisc;

import javax.annotation.Nonnull;

/**
 * Enumerates the supported dictionaries.
 */
public enum Dictionaries {
  MEDDRA("MedDRA"),
  UNII("UNII"),
  WHODD_B3("WHODD"),
  SNOMED("SNOMED"),
  NDF_RT("NDF-RT"),
  MED_RT("MED-RT"),
  LOINC("LOINC");
  
  private static final String MEDDRA_LITERAL = "MedDRA";
  private static final String UNII_LITERAL = "UNII";
  private static final String WHODD_B3_LITERAL = "WHODD";
  private static final String SNOMED_LITERAL = "SNOMED";
  private static final String NDF_RT_LITERAL = "NDF-RT";
  private static final String MED_RT_LITERAL = "MED-RT";
  private static final String LOINC_LITERAL = "LOINC";
  
  @Nonnull private final String displayName;
  
  Dictionaries(@Nonnull String displayName) {
    this.displayName = displayName;
  }
  
  /**
   * Returns the name used to refer to the dictionary.
   */
  @Nonnull
  public String getDisplayName() {
    return displayName;
  }
  
  /**
   * Because toString returns the display name, string concatenation shows MedDRA rather than
   * MEDDRA.
   */
  @Override
  @Nonnull
  public String toString() {
    return displayName;
  }
}
