package net.sollatro.drawsome.cdisc.mapping;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.conditions.AndConjunction;
import net.sollatro.drawsome.cdisc.conditions.Comparison;
import net.sollatro.drawsome.cdisc.conditions.DefaultAndConjunction;
import net.sollatro.drawsome.cdisc.conditions.DefaultOrConjunction;
import net.sollatro.drawsome.cdisc.conditions.OrConjunction;
import net.sollatro.drawsome.cdisc.models.DatasetModel;
import net.sollatro.drawsome.cdisc.models.ItemModel;
import net.sollatro.drawsome.cdisc.models.ModelFactory;
import net.sollatro.drawsome.cdisc.models.ValueLevelModel;
import net.sollatro.drawsome.cdisc.models.VariableModel;

/**
 * Provides a means of mapping the variables and value-level metadata from a study dataset to the
 * standard metadata.
 */
public interface DatasetMapper {
  /**
   * Gets a reference to the standard model factory used for this dataset mapper.
   *
   * @return The standard model factory used for this dataset mapper.
   */
  @Nonnull
  ModelFactory getStandard();
  
  /**
   * Gets a reference to the dataset model being mapped to the standard's dataset definition.
   *
   * @return The dataset model being mapped to the standard's dataset definition.
   */
  @Nonnull
  DatasetModel getDataset();

  /**
   * Gets a reference to the standard variable with a given name.
   *
   * @param variableName The name of the standard variable to look up.
   * @return The standard variable with the given name or {@code null} if the standard dataset has
   *         no variable with that name.
   */
  @Nullable
  default VariableModel getVariableByName(@Nonnull String variableName) {
    // Exact-name lookup only. Unlike findVariable, no templated names are tried here.
    return getDataset().getVariableByName(variableName);
  }
  
  /**
   * Gets a collection of all the variables in the standard dataset.
   *
   * @return A collection of all the variables in the standard dataset.
   */
  @Nonnull
  default Collection<VariableModel> getVariables() {
    // Returns whatever collection the dataset itself returns for its variables.
    return getDataset().getVariables();
  }
  
  /**
   * Attempts to find a standard variable matching a given study variable name.
   *
   * @param studyVariableName The name of the study variable for which to find a standard match.
   * @return The variable common to both the standard and the study or {@code null} if no variable
   *         matches in the standard with the given name.
   */
  @Nullable
  VariableModel findVariable(@Nonnull String studyVariableName);

  /**
   * Attempts to find a standard variable matching a given study variable.
   *
   * @param studyVariable The study variable for which to find a standard match.
   * @return The variable common to both the standard and study or {@code null} if the variable has
   *         no match in the standard.
   */
  @Nullable
  default VariableModel findVariable(@Nullable VariableModel studyVariable) {
    // A null study variable or a null name yields null without calling the String overload, so
    // that overload never receives null.
    return Optional.ofNullable(studyVariable).map(ItemModel::getName).map(this::findVariable).orElse(null);
  }
  
  /**
   * Attempts to find a decoded standard variable matching a given study variable name if there is
   * one specified for its standard. See {@link VariableModel#getDecodedVariableText()} for a
   * description of the behavior.
   *
   * @param studyVariableName The name of the study variable for which to find the decode variable
   *                          for.
   * @return The decoded variable for the study variable or {@code null} if no matching decode
   *         variable exists.
   */
  @Nullable
  VariableModel findDecodedVariable(@Nonnull String studyVariableName);

  /**
   * Attempts to find a decoded standard variable matching a given study variable.
   *
   * @param studyVariable The study variable for which to find the decode variable for.
   * @return The decoded variable for the study variable or {@code null} if no matching decode
   *         variable exists.
   */
  @Nullable
  default VariableModel findDecodedVariable(@Nullable VariableModel studyVariable) {
    // As with findVariable, a null variable or name short-circuits to null before the String
    // overload runs.
    return Optional.ofNullable(studyVariable)
        .map(ItemModel::getName)
        .map(this::findDecodedVariable)
        .orElse(null);
  }
  
  /**
   * Gets a collection of all the value-level metadata defined for the standard dataset.
   *
   * @return A collection of all the value-level metadata defined for the standard dataset.
   */
  @Nonnull
  default Collection<ValueLevelModel> getValueLevel() {
    return getDataset().getValueLevel();
  }

  /**
   * Attempts to find a value-level definition matching a given study value-level definition.
   *
   * @param studyValueLevel The study value-level definition for which to find a standard match.
   * @return The value-level definition common to both the standard and the study or {@code null} if
   *         the value-level definition has no match in the standard.
   */
  @Nullable
  ValueLevelModel findValueLevel(@Nullable ValueLevelModel studyValueLevel);

  /**
   * Attempts to find a value-level definition matching a given source variable name and specified
   * condition.
   *
   * @param studySourceVariableName The name of the variable composed of the values being defined.
   * @param studyOrConjunction The disjunctive where conjunction specifying the conditions of the
   *                           value-level metadata.
   * @return The value-level definition matching the given condition or {@code null} if the
   *         value-level definition has no match in the standard.
   */
  @Nullable
  ValueLevelModel findValueLevel(@Nonnull String studySourceVariableName, @Nonnull OrConjunction studyOrConjunction);

  /**
   * Attempts to find a value-level definition matching a given source variable name and specified
   * condition.
   *
   * @param studySourceVariableName The name of the variable composed of the values being defined.
   * @param studyAndConjunction The conjunctive where specifying the conditions of the value-level
   *                            metadata.
   * @return The value-level definition matching the given condition or {@code null} if the
   *         value-level definition has no match in the standard.
   */
  @Nullable
  default ValueLevelModel findValueLevel(@Nonnull String studySourceVariableName, @Nonnull AndConjunction studyAndConjunction) {
    // The null check fails fast here instead of inside the builder. The single and-group is
    // wrapped in a one-element or-conjunction so the or-conjunction overload does all the
    // matching. A standard condition then has to have exactly one and-group for the sizes to
    // agree.
    Objects.requireNonNull(studyAndConjunction);
    OrConjunction orConj = DefaultOrConjunction.builder().addAndConjunction(studyAndConjunction).build();
    return findValueLevel(studySourceVariableName, orConj);
  }
  
  /**
   * Attempts to find a value-level definition matching a given source variable name and specified
   * condition.
   *
   * @param studySourceVariableName The name of the variable composed of the values being defined.
   * @param studyComparison The comparison specifying the condition of the value-level metadata.
   * @return The value-level definition matching the given condition or {@code null} if the
   *         value-level definition has no match in the standard.
   */
  @Nullable
  default ValueLevelModel findValueLevel(@Nonnull String studySourceVariableName, @Nonnull Comparison studyComparison) {
    // A single comparison becomes an or of one and of one comparison. It is therefore matched by
    // the same rules as a full condition and only fits a standard condition of that same
    // one-by-one shape.
    Objects.requireNonNull(studyComparison);
    AndConjunction andConj = DefaultAndConjunction.builder().addComparison(studyComparison).build();
    OrConjunction orConj = DefaultOrConjunction.builder().addAndConjunction(andConj).build();
    return findValueLevel(studySourceVariableName, orConj);
  }

  /**
   * Attempts to find a standard item matching a given study item.
   *
   * @param studyItem The study item for which to find a standard match.
   * @return The item common to both the standard and the study or {@code null} if the item has no
   *         match in the standard.
   */
  @Nullable
  default ItemModel findItem(@Nullable ItemModel studyItem) {
    // Dispatch is on the runtime type. An item implementing both interfaces takes the variable
    // branch. A null item fails both instanceof tests and reaches the final return.
    if (studyItem instanceof VariableModel) {
      VariableModel defineVariable = (VariableModel)studyItem;
      return findVariable(defineVariable);
    } else if (studyItem instanceof ValueLevelModel) {
      ValueLevelModel defineValueLevel = (ValueLevelModel)studyItem;
      return findValueLevel(defineValueLevel);
    }
    
    // Unsupported item type (or null), so no standard item can be found.
    return null;
  }
}
