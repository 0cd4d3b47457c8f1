/*
 * Models a val:DataSupplement element with Source and Prefix attributes and two ordered child
 * lists, key variables and variables. Each list gets the same operations: single adds that reject
 * null, bulk adds that go through them, a read-only view, equality-based removal and clear.
 * getRecognizedElements and deepCopy both visit key variables before variables, so the two groups
 * keep that order.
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
 * Represents a data supplement element in an ODM file
 */
public final class DataSupplement extends AbstractElement
{
  @Nonnull public static final String ELEMENT_LOCAL_NAME = "DataSupplement";
  @Nonnull public static final String ELEMENT = "val:" + ELEMENT_LOCAL_NAME;

  @Nonnull public static final String SOURCE_ATTRIBUTE = "Source";
  @Nonnull public static final String PREFIX_ATTRIBUTE = "Prefix";

  /**
   * NON_EMPTY drops either list from the JSON output when it holds no entries.
   */
  @JsonProperty
  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  @Nonnull private final List<DataSupplementKeyVariable> keyVariables = new ArrayList<>();
  @JsonProperty
  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  @Nonnull private final List<DataSupplementVariable> variables = new ArrayList<>();

  @Override
  @Nonnull
  public String getElementName()
  {
    return ELEMENT;
  }

  @JsonIgnore
  @Nullable
  public String getSource()
  {
    return getString(SOURCE_ATTRIBUTE);
  }

  @JsonIgnore
  public void setSource(@Nullable String value)
  {
    setString(SOURCE_ATTRIBUTE, value);
  }

  @JsonIgnore
  @Nullable
  public String getPrefix()
  {
    return getString(PREFIX_ATTRIBUTE);
  }

  @JsonIgnore
  public void setPrefix(@Nullable String value)
  {
    setString(PREFIX_ATTRIBUTE, value);
  }

  public void addKeyVariable(@Nullable DataSupplementKeyVariable keyVariable)
  {
    // A null key variable throws NullPointerException here, before the list changes.
    Objects.requireNonNull(keyVariable);
    keyVariables.add(keyVariable);
  }

  public void addKeyVariables(@Nonnull Collection<DataSupplementKeyVariable> keyVariables)
  {
    // The loop reads the parameter, which shadows the field, and stops at the first null with the
    // earlier entries already added.
    for (DataSupplementKeyVariable variable : keyVariables)
    {
      addKeyVariable(variable);
    }
  }

  @JsonIgnore
  public @Nonnull Collection<DataSupplementKeyVariable> getKeyVariables()
  {
    // A live read-only view, so later changes to the list show through it.
    return Collections.unmodifiableList(keyVariables);
  }

  public boolean removeKeyVariable(@Nonnull DataSupplementKeyVariable keyVariable)
  {
    return keyVariables.remove(keyVariable);
  }

  public boolean removeKeyVariables(@Nonnull Collection<DataSupplementKeyVariable> keyVariables)
  {
    // The this. is required because the parameter of the same name shadows the field.
    return this.keyVariables.removeAll(keyVariables);
  }

  public void clearKeyVariables()
  {
    keyVariables.clear();
  }

  public void addVariable(@Nonnull DataSupplementVariable variable)
  {
    Objects.requireNonNull(variable);
    variables.add(variable);
  }

  public void addVariables(@Nonnull Collection<DataSupplementVariable> variables)
  {
    for (DataSupplementVariable variable : variables)
    {
      addVariable(variable);
    }
  }

  @JsonIgnore
  public @Nonnull Collection<DataSupplementVariable> getVariables()
  {
    return Collections.unmodifiableList(variables);
  }

  /**
   * Removes only the first variable equal to the argument and reports whether one was found; the
   * collection overload below removes every match.
   */
  public boolean removeVariables(@Nonnull DataSupplementVariable variable)
  {
    return variables.remove(variable);
  }

  public boolean removeVariables(@Nonnull Collection<DataSupplementVariable> variables)
  {
    return this.variables.removeAll(variables);
  }

  public void clearVariables()
  {
    variables.clear();
  }

  @Override
  @Nonnull
  public Collection<AbstractElement> getRecognizedElements()
  {
    // Builds a fresh list on each call, with key variables first and then variables, each group in
    // insertion order.
    List<AbstractElement> ret = new ArrayList<>();
    ret.addAll(keyVariables);
    ret.addAll(variables);
    return ret;
  }

  @Override
  @Nonnull
  public String toString()
  {
    return "DataSupplement (" + getSource() + ")";
  }

  @Override
  @Nonnull
  public DataSupplement deepCopy()
  {
    DataSupplement copy = new DataSupplement();
    deepCopyCommon(copy);
    // Children are deep-copied one by one through the add methods, so the copy shares no child
    // objects with this supplement.
    for (DataSupplementKeyVariable kv : keyVariables)
    {
      copy.addKeyVariable(kv.deepCopy());
    }
    for (DataSupplementVariable ve : variables)
    {
      copy.addVariable(ve.deepCopy());
    }
    return copy;
  }
}
