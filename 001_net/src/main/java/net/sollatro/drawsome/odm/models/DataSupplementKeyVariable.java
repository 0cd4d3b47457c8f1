/*
 * Models a val:KeyVariable leaf element whose only value, the Name attribute, lives in the
 * inherited attribute store. It reports no child elements, and its deep copy relies entirely on
 * deepCopyCommon.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a key variable item definition in an ODM file
 */
public final class DataSupplementKeyVariable extends AbstractElement
{
  @Nonnull public static final String ELEMENT_LOCAL_NAME = "KeyVariable";
  @Nonnull public static final String ELEMENT = "val:" + ELEMENT_LOCAL_NAME;

  // attributes
  @Nonnull public static final String NAME_ATTRIBUTE = "Name";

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

  @Override
  @Nonnull
  public Collection<AbstractElement> getRecognizedElements()
  {
    // A leaf element, so no children are reported.
    return Collections.emptyList();
  }

  @Override
  @Nonnull
  public String toString()
  {
    // Shows only the name; a missing name prints as "null".
    return "KeyVariable (" + getName() + ")";
  }

  @Override
  @Nonnull
  public DataSupplementKeyVariable deepCopy()
  {
    // The class has no fields of its own, so the copy gets everything from deepCopyCommon.
    DataSupplementKeyVariable copy = new DataSupplementKeyVariable();
    deepCopyCommon(copy);
    return copy;
  }
}
