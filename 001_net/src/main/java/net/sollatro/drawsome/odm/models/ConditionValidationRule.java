package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A data validation rule for performing conditional validations
 */
public final class ConditionValidationRule extends AbstractDataValidationRule
{
  @Nonnull public static final String ELEMENT_LOCAL_NAME = "Condition";
  /**
   * Resolves to "val:Condition".
   */
  @Nonnull public static final String ELEMENT = "val:" + ELEMENT_LOCAL_NAME;

  @Nonnull public static final String TEST_ATTRIBUTE = "Test";
  @Nonnull public static final String WHEN_ATTRIBUTE = "When";

  /**
   * The same string as the local name, so renaming ELEMENT_LOCAL_NAME changes both the element
   * name and the rule type.
   */
  @Nonnull public static final String RULE_TYPE = ELEMENT_LOCAL_NAME;

  @Override
  @Nonnull
  public String getElementName()
  {
    return ELEMENT;
  }

  @Override
  @Nonnull
  public String getRuleType()
  {
    return RULE_TYPE;
  }

  /**
   * Gets the Test (A) expression for the ConditionValidationRule
   * @return The Test (A) expression for the ConditionValidationRule
   */
  @JsonIgnore
  @Nullable
  public String getTest()
  {
    // Test and When are plain attributes; this class keeps no fields of its own.
    return getString(TEST_ATTRIBUTE);
  }

  /**
   * Sets the Test (A) expression for the ConditionValidationRule
   * @param test The Test (A) expression for the ConditionValidationRule
   */
  @JsonIgnore
  public void setTest(@Nullable String test)
  {
    setString(TEST_ATTRIBUTE, test);
  }

  /**
   * Gets the When (B) expression for the ConditionValidationRule
   * @return The When (B) expression for the ConditionValidationRule
   */
  @JsonIgnore
  @Nullable
  public String getWhen()
  {
    return getString(WHEN_ATTRIBUTE);
  }

  /**
   * Sets the When (B) expression for the ConditionValidationRule
   * @param when The When (B) expression for the ConditionValidationRule
   */
  @JsonIgnore
  public void setWhen(@Nullable String when)
  {
    setString(WHEN_ATTRIBUTE, when);
  }

  @Override
  @Nonnull
  public ConditionValidationRule deepCopy()
  {
    // Test and When are attributes, so they can reach the copy only through deepCopyCommon.
    ConditionValidationRule result = new ConditionValidationRule();
    deepCopyCommon(result);
    return result;
  }
}
