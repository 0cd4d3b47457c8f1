/*
 * Models a def:SubClass leaf element with Name and ParentClass attributes kept in the inherited
 * attribute store. It has no children and no fields, so its deep copy comes entirely from
 * deepCopyCommon.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a sub-class definition in an ODM file
 */
public final class DatasetSubclass extends AbstractElement
{
  @Nonnull public static final String ELEMENT_LOCAL_NAME = "SubClass";
  @Nonnull public static final String ELEMENT = "def:" + ELEMENT_LOCAL_NAME;

  // attributes
  @Nonnull public static final String NAME_ATTRIBUTE = "Name";
  @Nonnull public static final String PARENT_CLASS_ATTRIBUTE = "ParentClass";

  @Override
  @Nonnull
  public String getElementName()
  {
    return ELEMENT;
  }

  @JsonIgnore
  @Nullable
  public String getName()
  {
    return getString(NAME_ATTRIBUTE);
  }

  @JsonIgnore
  public void setName(@Nullable String value)
  {
    setString(NAME_ATTRIBUTE, value);
  }

  @JsonIgnore
  @Nullable
  public String getParentClass()
  {
    // ParentClass is returned as a raw string; nothing here resolves it to a DatasetClass object.
    return getString(PARENT_CLASS_ATTRIBUTE);
  }

  @JsonIgnore
  public void setParentClass(@Nullable String value)
  {
    setString(PARENT_CLASS_ATTRIBUTE, value);
  }

  @Override
  @Nonnull
  public String toString()
  {
    // Shows only the name; a missing name prints as "null".
    return "Sub-class: " + getName();
  }

  @Override
  @Nonnull
  public Collection<AbstractElement> getRecognizedElements()
  {
    // A leaf element, so no child elements are reported.
    return Collections.emptyList();
  }

  @Override
  @Nonnull
  public DatasetSubclass deepCopy()
  {
    DatasetSubclass subclass = new DatasetSubclass();
    deepCopyCommon(subclass);
    return subclass;
  }
}
