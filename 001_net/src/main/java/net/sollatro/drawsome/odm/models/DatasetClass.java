/*
 * Models a def:Class element whose Name attribute lives in the inherited attribute store and whose
 * ordered subclasses are held in a field. Subclasses enter one at a time through a null check,
 * leave by equality and are exposed read-only. Each one is deep-copied individually, so a copied
 * class shares no DatasetSubclass objects with its source.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a def:Class item-group class definition in an ODM file
 */
public final class DatasetClass extends AbstractElement
{
  @Nonnull public static final String ELEMENT_LOCAL_NAME = "Class";
  @Nonnull public static final String ELEMENT = "def:" + ELEMENT_LOCAL_NAME;

  // attributes
  @Nonnull public static final String NAME_ATTRIBUTE = "Name";

  @JsonProperty
  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  @Nonnull private final List<DatasetSubclass> subclasses = new ArrayList<>();

  @Override
  @Nonnull
  public String getElementName()
  {
    return ELEMENT;
  }

  public void addSubclass(@Nonnull DatasetSubclass subclass)
  {
    Objects.requireNonNull(subclass);
    subclasses.add(subclass);
  }

  public void addSubclasses(@Nonnull Collection<DatasetSubclass> subclasses)
  {
    // Each element goes through addSubclass, so a null partway through the collection throws after
    // the earlier elements are already in the list.
    for (DatasetSubclass c : subclasses)
    {
      addSubclass(c);
    }
  }

  @JsonIgnore
  public @Nonnull Collection<DatasetSubclass> getSubclasses()
  {
    return Collections.unmodifiableList(subclasses);
  }

  public boolean removeSubclass(@Nonnull DatasetSubclass subclass)
  {
    return subclasses.remove(subclass);
  }

  public boolean removeSubclasses(@Nonnull Collection<DatasetSubclass> subclasses)
  {
    // The this. is required because the parameter shadows the field.
    return this.subclasses.removeAll(subclasses);
  }

  public void clearSubclasses()
  {
    subclasses.clear();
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
  public String toString()
  {
    // Prints "null" after the prefix when no name is set.
    return "Class: " + getName();
  }

  @Override
  @Nonnull
  public Collection<AbstractElement> getRecognizedElements()
  {
    // Returns a read-only view of the live list rather than a snapshot, typed as AbstractElement
    // through unmodifiableCollection.
    return Collections.unmodifiableCollection(subclasses);
  }

  @Override
  @Nonnull
  public DatasetClass deepCopy()
  {
    DatasetClass datasetClass = new DatasetClass();
    deepCopyCommon(datasetClass);
    for (DatasetSubclass subClass : subclasses)
    {
      datasetClass.addSubclass(subClass.deepCopy());
    }
    return datasetClass;
  }
}
