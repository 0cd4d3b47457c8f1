/*
 * Classifies a difference: known only to the ODM metadata, or known to neither tree.
 */
package net.sollatro.drawsome.odm.models.schema;

public enum OdmDifferenceReason {
  ODM_ONLY,

  UNKNOWN
}
