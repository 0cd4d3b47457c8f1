/*
 * Marks whether a structure difference concerns an element or an attribute.
 */
package net.sollatro.drawsome.odm.models.schema;

public enum OdmDifferenceLevel {
  ELEMENT,

  ATTRIBUTE
}
