/*
 * Models a val:Variable leaf element with Name, Alias and Strategy attributes held in the
 * inherited attribute store, plus a derived getAliasOrName that combines the alias and the name.
 * It has no child elements and no fields, so deepCopy relies only on deepCopyCommon.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

/**
 * Represents a variable item definition in an ODM file
 */
public final class DataSupplementVariable extends AbstractElement
{
  @Nonnull public static final String ELEMENT_LOCAL_NAME = "Variable";
  @Nonnull public static final String ELEMENT = "val:" + ELEMENT_LOCAL_NAME;

  // attributes
  @Nonnull public static final String NAME_ATTRIBUTE = "Name";
  @Nonnull public static final String ALIAS_ATTRIBUTE = "Alias";
  @Nonnull public static final String STRATEGY_ATTRIBUTE = "Strategy";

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
  public String getAlias()
  {
    return getString(ALIAS_ATTRIBUTE);
  }

  @JsonIgnore
  public void setAlias(@Nullable String alias)
  {
    setString(ALIAS_ATTRIBUTE, alias);
  }

  @JsonIgnore
  @Nullable
  public String getAliasOrName()
  {
    // Passes the alias as the value and the name as the default to StringSupport.defaultIfBlank,
    // so whether the name is used depends on that helper's blank test on the alias.
    return StringSupport.defaultIfBlank(getAlias(), getName());
  }

  @JsonIgnore
  @Nullable
  public String getStrategy()
  {
    return getString(STRATEGY_ATTRIBUTE);
  }

  @JsonIgnore
  public void setStrategy(@Nullable String strategy)
  {
    setString(STRATEGY_ATTRIBUTE, strategy);
  }

  @Override
  @Nonnull
  public Collection<AbstractElement> getRecognizedElements()
  {
    return Collections.emptyList();
  }

  @Override
  @Nonnull
  public String toString()
  {
    // Shows the name only, not the alias, and prints "null" when no name is set.
    return "Variable (" + getName() + ")";
  }

  @Override
  @Nonnull
  public DataSupplementVariable deepCopy()
  {
    DataSupplementVariable copy = new DataSupplementVariable();
    deepCopyCommon(copy);
    return copy;
  }
}
