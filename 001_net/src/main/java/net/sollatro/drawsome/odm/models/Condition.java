/*
 * Models a ConditionDef element with OID and Name as attributes and, as fields, an ordered list of
 * formal expressions and an optional description. Formal expressions are added one at a time
 * through a null check and read through a read-only view. getRecognizedElements and deepCopy both
 * traverse them in insertion order and place the description after them.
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
 * Represents a condition item definition in an ODM file
 */
public final class Condition extends AbstractElement
{
  @Nonnull public static final String ELEMENT = "ConditionDef";

  // attributes
  @Nonnull public static final String OID_ATTRIBUTE = "OID";
  @Nonnull public static final String NAME_ATTRIBUTE = "Name";

  /**
   * The explicit JSON name matches the field name, and NON_EMPTY omits the key when the list is
   * empty.
   */
  @JsonProperty("formalExpressions")
  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  @Nonnull private final List<FormalExpression> formalExpressions = new ArrayList<>();
  @Nullable
  @JsonProperty("description")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private Description description;

  @Override
  @Nonnull
  public String getElementName()
  {
    return ELEMENT;
  }

  @Nullable
  public Description getDescription()
  {
    return description;
  }

  public void setDescription(@Nullable Description description)
  {
    this.description = description;
  }

  public @Nonnull Collection<FormalExpression> getFormalExpressions()
  {
    return Collections.unmodifiableList(formalExpressions);
  }

  public void addFormalExpression(@Nonnull FormalExpression formalExpression)
  {
    Objects.requireNonNull(formalExpression);
    formalExpressions.add(formalExpression);
  }

  public void addFormalExpressions(@Nonnull Collection<FormalExpression> formalExpressions)
  {
    // The loop walks the parameter, which shadows the field. For [a, null, b], a stays in the
    // list, the null throws NullPointerException and b is not added.
    for (FormalExpression expression : formalExpressions)
    {
      addFormalExpression(expression);
    }
  }

  public boolean removeFormalExpression(@Nonnull FormalExpression formalExpression)
  {
    return formalExpressions.remove(formalExpression);
  }

  public boolean removeFormalExpressions(@Nonnull Collection<FormalExpression> formalExpressions)
  {
    // The explicit this. is needed because the parameter shadows the field; without it the
    // argument would removeAll from itself.
    return this.formalExpressions.removeAll(formalExpressions);
  }

  public void clearFormalExpressions()
  {
    formalExpressions.clear();
  }

  @JsonIgnore
  @Nullable
  public String getOid()
  {
    return getString(OID_ATTRIBUTE);
  }

  @JsonIgnore
  public void setOid(@Nullable String oid)
  {
    setString(OID_ATTRIBUTE, oid);
  }

  @Nullable
  @JsonIgnore
  public String getName()
  {
    return getString(NAME_ATTRIBUTE);
  }

  @JsonIgnore
  public void setName(@Nullable String name)
  {
    setString(NAME_ATTRIBUTE, name);
  }

  @Override
  @Nonnull
  public Collection<AbstractElement> getRecognizedElements()
  {
    // Expressions come first in insertion order, then the description if present; the result is a
    // new list on each call.
    List<AbstractElement> ret = new ArrayList<>(formalExpressions);
    if (description != null) ret.add(description);
    return ret;
  }

  @Override
  @Nonnull
  public Condition deepCopy()
  {
    Condition ret = new Condition();
    deepCopyCommon(ret);
    for (FormalExpression e : formalExpressions)
    {
      ret.addFormalExpression(e.deepCopy());
    }
    if (description != null)
    {
      ret.setDescription(description.deepCopy());
    }
    return ret;
  }

  @Override
  public String toString() {
    // Formats the description through LocalizedTextElement's static helper rather than
    // concatenating the nullable field directly.
    return "Condition: " + LocalizedTextElement.toString(description) + " (" + getOid() + ")";
  }
}
