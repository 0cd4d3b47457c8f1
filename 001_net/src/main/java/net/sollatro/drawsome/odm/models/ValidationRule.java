/*
 * Common read-only view of validation rules, extending ReadonlyBag, with getters for id, rule
 * type, message, description, category, type and impact, plus a deep copy. Jackson picks the
 * concrete class from a "ruleType" property using the name table below. Every getter is
 * JsonIgnore, so none of these values is written as a property through this interface.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.ReadonlyBag;

/**
 * On write, Jackson adds "ruleType" with the registered name of the subtype; on read, a name
 * missing from this table fails to resolve by default. Two of the names are shortened, "Varlength"
 * and "Varorder", so JSON must use those exact spellings.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    property = "ruleType"
)
@JsonSubTypes({
    @JsonSubTypes.Type(value = ConditionValidationRule.class, name = "Condition"),
    @JsonSubTypes.Type(value = DefineValidationRule.class, name = "Define"),
    @JsonSubTypes.Type(value = FindValidationRule.class, name = "Find"),
    @JsonSubTypes.Type(value = LookupValidationRule.class, name = "Lookup"),
    @JsonSubTypes.Type(value = MatchValidationRule.class, name = "Match"),
    @JsonSubTypes.Type(value = MetadataValidationRule.class, name = "Metadata"),
    @JsonSubTypes.Type(value = PropertyValidationRule.class, name = "Property"),
    @JsonSubTypes.Type(value = RegexValidationRule.class, name = "Regex"),
    @JsonSubTypes.Type(value = RequiredValidationRule.class, name = "Required"),
    @JsonSubTypes.Type(value = SchematronValidationRule.class, name = "Schematron"),
    @JsonSubTypes.Type(value = UniqueValidationRule.class, name = "Unique"),
    @JsonSubTypes.Type(value = VariableLengthValidationRule.class, name = "Varlength"),
    @JsonSubTypes.Type(value = VariableOrderValidationRule.class, name = "Varorder")
})
public interface ValidationRule extends ReadonlyBag {

    @JsonIgnore
    @Nullable
    String getId();

    @JsonIgnore
    @Nonnull
    String getRuleType();

    @JsonIgnore
    @Nullable
    String getMessage();

    @JsonIgnore
    @Nullable
    String getDescription();

    @JsonIgnore
    @Nullable
    String getCategory();

    @JsonIgnore
    @Nullable
    String getType();

    @JsonIgnore
    @Nullable
    String getImpact();

    // Implementations narrow the return type to their own class, as UniqueValidationRule does.
    @Nonnull
    ValidationRule deepCopy();

}
