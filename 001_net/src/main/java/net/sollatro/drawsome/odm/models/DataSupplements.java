/*
 * Models a val:DataSupplements container holding an ordered list of DataSupplement children and no
 * attributes of its own. Supplements are added one at a time with a null check, exposed through a
 * read-only view, and deep-copied child by child.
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

/**
 * Represents a set of {@link DataSupplement data supplements} in an ODM file
 */
public final class DataSupplements extends AbstractElement
{
  @Nonnull public static final String ELEMENT_LOCAL_NAME = "DataSupplements";
  @Nonnull public static final String ELEMENT = "val:" + ELEMENT_LOCAL_NAME;

  @JsonProperty
  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  @Nonnull private final List<DataSupplement> supplements = new ArrayList<>();

  @Override
  @Nonnull
  public String getElementName()
  {
    return ELEMENT;
  }

  public void addDataSupplement(@Nonnull DataSupplement supplement)
  {
    Objects.requireNonNull(supplement);
    supplements.add(supplement);
  }

  public void addDataSupplements(@Nonnull Collection<DataSupplement> supplements)
  {
    for (DataSupplement supplement : supplements)
    {
      // For [a, null, b], a is added, the null throws NullPointerException and b is never reached.
      addDataSupplement(supplement);
    }
  }

  @JsonIgnore
  public @Nonnull Collection<DataSupplement> getDataSupplements()
  {
    return Collections.unmodifiableList(supplements);
  }

  public boolean removeDataSupplement(@Nonnull DataSupplement supplement)
  {
    return supplements.remove(supplement);
  }

  public boolean removeDataSupplements(@Nonnull Collection<DataSupplement> supplements)
  {
    // The this. is needed because the parameter shadows the field.
    return this.supplements.removeAll(supplements);
  }

  public void clearDataSupplements()
  {
    supplements.clear();
  }

  @Override
  @Nonnull
  public Collection<AbstractElement> getRecognizedElements()
  {
    // Returns a read-only view of the live list rather than a copy, so it reflects later changes.
    // unmodifiableCollection also lets the DataSupplement list be typed as a collection of
    // AbstractElement.
    return Collections.unmodifiableCollection(supplements);
  }

  @Override
  @Nonnull
  public String toString()
  {
    return "DataSupplements";
  }

  @Override
  @Nonnull
  public DataSupplements deepCopy()
  {
    DataSupplements copy = new DataSupplements();
    deepCopyCommon(copy);
    for (DataSupplement ds : supplements)
    {
      copy.addDataSupplement(ds.deepCopy());
    }
    return copy;
  }
}
