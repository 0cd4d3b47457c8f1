/*
 * Models a def:ComputationMethod element. The expression is stored as the element's text content
 * through AbstractContentElement, the OID is kept as an attribute, and there are no child
 * elements.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a computation method definition in an ODM file
 */
public final class ComputationMethod extends AbstractContentElement
{
  @Nonnull public static final String ELEMENT_LOCAL_NAME = "ComputationMethod";
  @Nonnull public static final String ELEMENT = "def:ComputationMethod";

  @Nonnull public static final String OID_ATTRIBUTE = "OID";

  @Override
  @Nonnull
  public String getElementName()
  {
    return ELEMENT;
  }

  @JsonIgnore
  @Nullable
  public String getExpression()
  {
    // The expression is the element content, not an attribute, so this reads whatever
    // setElementContent last stored.
    return getElementContent();
  }

  @JsonIgnore
  public void setExpression(@Nullable String expression)
  {
    setElementContent(expression);
  }

  @JsonIgnore
  @Nullable
  public String getOid()
  {
    return getString(OID_ATTRIBUTE);
  }

  @JsonIgnore
  public void setOid(@Nullable String value)
  {
    setString(OID_ATTRIBUTE, value);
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
    return "Computation Method: " + getExpression() + "(" + getOid() + ")";
  }

  @Override
  @Nonnull
  public ComputationMethod deepCopy()
  {
    ComputationMethod copy = new ComputationMethod();
    // The class keeps no fields, so everything the copy gets comes from deepCopyCommon.
    deepCopyCommon(copy);
    return copy;
  }
}
