/*
 * Maps study variables and value-level definitions onto one standard dataset. A study variable
 * name is first looked up exactly and then matched against the dataset's templated variable names,
 * whose matchers are built lazily once per mapper. Value-level lookups map the source variable the
 * same way and then scan its value-level definitions for one with an equivalent condition: the
 * same number of OR branches, each standard branch met by a study branch with the same number of
 * comparisons, and each comparison agreeing in comparator, value set and mapped item. A condition
 * that cannot be resolved yields null or false rather than an exception.
 */
package net.sollatro.drawsome.cdisc.mapping;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.conditions.AndConjunction;
import net.sollatro.drawsome.cdisc.conditions.Comparison;
import net.sollatro.drawsome.cdisc.conditions.OrConjunction;
import net.sollatro.drawsome.cdisc.conditions.evaluation.EvaluationException;
import net.sollatro.drawsome.cdisc.conditions.evaluation.ResolvedAndConjunction;
import net.sollatro.drawsome.cdisc.conditions.evaluation.ResolvedComparison;
import net.sollatro.drawsome.cdisc.conditions.evaluation.ResolvedOrConjunction;
import net.sollatro.drawsome.cdisc.metadata.DefineMetadata;
import net.sollatro.drawsome.cdisc.metadata.StandardMetadata;
import net.sollatro.drawsome.cdisc.metadata.StandardType;
import net.sollatro.drawsome.cdisc.models.DatasetModel;
import net.sollatro.drawsome.cdisc.models.ItemModel;
import net.sollatro.drawsome.cdisc.models.ModelFactory;
import net.sollatro.drawsome.cdisc.models.ValueLevelModel;
import net.sollatro.drawsome.cdisc.models.VariableModel;
import net.sollatro.drawsome.cdisc.naming.VariableNameMatch;
import net.sollatro.drawsome.cdisc.naming.VariableNameMatcher;
import net.sollatro.drawsome.concurrent.Lazy;

import org.apache.commons.lang3.StringUtils;

public final class DefaultDatasetMapper implements DatasetMapper {
  @Nonnull
  private final ModelFactory standard;
  @Nonnull
  private final StandardType standardType;
  
  @Nonnull
  private final DatasetModel dataset;
  /**
   * Built on the first fallback lookup in findVariable and reused afterwards. It is empty when
   * VariableNameMatcher does not support the standard type.
   */
  @Nonnull
  private final Lazy<List<VariableNameMatcher>> variableMatchers;
  
  private DefaultDatasetMapper(@Nonnull ModelFactory standard, @Nonnull DatasetModel dataset) {
    this.standard = standard;
    // Falls back to UNKNOWN when the define metadata, the primary standard or its type is null. It
    // decides whether templated names are matched at all and how they are parsed.
    this.standardType = Optional.of(standard)
                              .map(ModelFactory::getDefineMetadata)
                              .map(DefineMetadata::getPrimaryStandard)
                              .map(StandardMetadata::getType)
                              .orElse(StandardType.UNKNOWN);
    this.dataset = dataset;
    this.variableMatchers = Lazy.newInstance(this::createVariableNameMatchers);
  }

  @Nonnull
  public static DefaultDatasetMapper newInstance(@Nonnull ModelFactory standard, @Nonnull DatasetModel dataset) {
    Objects.requireNonNull(standard);
    Objects.requireNonNull(dataset);
    return new DefaultDatasetMapper(standard, dataset);
  }

  @Nonnull
  private List<VariableNameMatcher> createVariableNameMatchers() {
    // Unnamed variables are dropped, the rest are sorted by order number, and only template names
    // are kept, so plain names never reach the fallback path. Because of the sort, findVariable
    // prefers the earliest-ordered template when several match.
    if (!VariableNameMatcher.supports(standardType)) {
      return Collections.emptyList();
    }
    
    return dataset.getVariables()
        .stream()
        .filter(v -> v.getName() != null)
        .sorted(ItemModel.getOrderNumberComparator())
        .map(v -> VariableNameMatcher.from(standardType, v.getName()))
        .filter(VariableNameMatcher::isTemplate)
        .collect(Collectors.toList());
  }
  
  @Nonnull
  @Override
  public ModelFactory getStandard() {
    return standard;
  }
  
  @Nonnull
  @Override
  public DatasetModel getDataset() {
    return dataset;
  }

  @Override
  @Nullable
  public VariableModel findVariable(@Nonnull String studyVariableName) {
    // An exact hit wins over any template, so a study name that is both a real variable and a
    // template instance resolves to the real variable.
    VariableModel byName = dataset.getVariableByName(studyVariableName);
    if (byName != null) {
      return byName;
    }
    
    // Fall back to matching the study name against the dataset's templated variable names.
    String domainName = dataset.getName();
    // Template matching needs the domain name, so a dataset without a name can only match exactly.
    if (domainName == null) {
      return null;
    }
    
    // Matchers are tried in order. Each match is mapped back to its template's original name and
    // looked up in the dataset, and the first lookup that finds a variable is returned.
    return variableMatchers.get()
        .stream()
        .map(m -> m.match(domainName, studyVariableName))
        .filter(Objects::nonNull)
        .map(VariableNameMatch::getMatcher)
        .map(VariableNameMatcher::getOriginalName)
        .map(dataset::getVariableByName)
        .filter(Objects::nonNull)
        .findFirst()
        .orElse(null);
  }
  
  @Override
  @Nullable
  public VariableModel findDecodedVariable(@Nonnull String studyVariableName) {
    VariableModel standardVariable = findVariable(studyVariableName);
    if (standardVariable == null) {
      return null;
    }
    
    // When no substitution applies, the resolved name equals the raw decode text, and distinct()
    // below stops the same name from being looked up twice. Blank names are skipped, so a variable
    // with no decode text yields null.
    String decodedVariableName = getDecodedVariableName(standardVariable, studyVariableName);
    
    // Try the wildcard-resolved decode name first, then the raw decode text.
    return Stream.of(decodedVariableName, standardVariable.getDecodedVariableText())
        .filter(n -> !StringUtils.isBlank(n))
        .distinct()
        .map(dataset::getVariableByName)
        .filter(Objects::nonNull)
        .findFirst()
        .orElse(null);
  }
  
  @Nullable
  private String getDecodedVariableName(@Nonnull VariableModel standardVariable, @Nonnull String studyVariableName) {
    String decodedVariableName = standardVariable.getDecodedVariableText();
    // Returns the raw decode text, possibly null or blank, whenever substitution cannot happen:
    // the domain is unnamed, there is no decode text, the standard variable has no name, its name
    // is not a template, or the template does not match the study name.
    if (dataset.getName() == null || StringUtils.isBlank(decodedVariableName) || standardVariable.getName() == null) {
      return decodedVariableName;
    }
    
    // Fill the wildcards matched in the study variable name into the templated decode name.
    VariableNameMatcher matcher = VariableNameMatcher.from(standardType, standardVariable.getName());
    if (!matcher.isTemplate()) {
      return decodedVariableName;
    }
    
    VariableNameMatch match = matcher.match(dataset.getName(), studyVariableName);
    if (match == null) {
      return decodedVariableName;
    }
    
    return match.replaceWildcards(decodedVariableName, '#');
  }
  
  @Override
  @Nullable
  public ValueLevelModel findValueLevel(@Nullable ValueLevelModel studyValueLevel) {
    if (studyValueLevel == null) {
      return null;
    }
    
    // Only the value-level definitions of the mapped standard source variable are searched. A
    // source variable with no standard match gives null.
    VariableModel standardSourceVariable = findVariable(studyValueLevel.getSourceVariable());
    if (standardSourceVariable == null) {
      return null;
    }
    
    try {
      // Both arguments are empty lists. A null result or an EvaluationException means the
      // condition cannot be compared, so null is returned.
      ResolvedOrConjunction studyOrConjunction = studyValueLevel.resolveCondition(Collections.emptyList(), Collections.emptyList());
      if (studyOrConjunction == null) {
        return null;
      }
      
      return standardSourceVariable.getValueLevel().stream()
          .filter(vlm -> isEquivalentOrConjunction(vlm, studyOrConjunction))
          .findFirst()
          .orElse(null);
    } catch (EvaluationException exception) {
      return null;
    }
  }
  
  /**
   * Counting first rejects mismatched branch counts. Then every standard AND branch must find some
   * equivalent study branch in any order, so standard (A or B) matches study (B or A). A standard
   * condition that resolves to null or throws counts as not equivalent.
   */
  private boolean isEquivalentOrConjunction(
      @Nonnull ValueLevelModel standardVlm,
      @Nonnull ResolvedOrConjunction studyOrConjunction) {
    
    try {
      ResolvedOrConjunction standardOrConjunction = standardVlm.resolveCondition(Collections.emptyList(), Collections.emptyList());
      if (standardOrConjunction == null) {
        return false;
      }
      
      Collection<ResolvedAndConjunction> standardAndConjunctions = standardOrConjunction.getAndConjunctions();
      Collection<ResolvedAndConjunction> studyAndConjunctions = studyOrConjunction.getAndConjunctions();
      if (standardAndConjunctions.size() != studyAndConjunctions.size()) {
        return false;
      }
      
      return standardAndConjunctions.stream()
          .allMatch(lwc -> studyAndConjunctions.stream()
              .anyMatch(rwc -> isEquivalentAndConjunction(lwc, rwc)));
    } catch (EvaluationException exception) {
      return false;
    }
  }
  
  /**
   * The same count-then-match rule one level down: two standard comparisons need two study
   * comparisons, and each standard comparison must have an equivalent among them, in any order.
   */
  private boolean isEquivalentAndConjunction(
      @Nonnull ResolvedAndConjunction standardAndConjunction,
      @Nonnull ResolvedAndConjunction studyAndConjunction) {
    
    Collection<ResolvedComparison> standardComparisons = standardAndConjunction.getComparisons();
    Collection<ResolvedComparison> studyComparisons = studyAndConjunction.getComparisons();
    if (standardComparisons.size() != studyComparisons.size()) {
      return false;
    }
    
    return standardComparisons.stream()
        .allMatch(lrc -> studyComparisons.stream()
            .anyMatch(rrc -> isEquivalentComparison(lrc, rrc)));
  }
  
  private boolean isEquivalentComparison(
      @Nonnull ResolvedComparison standardComparison,
      @Nonnull ResolvedComparison studyComparison) {
    
    // Comparators must be the identical constant. Values are compared as sets, so order and
    // duplicates are ignored; for example, [X, Y, X] equals [Y, X].
    if (standardComparison.getComparator() != studyComparison.getComparator()) {
      return false;
    }
    
    Set<String> standardCheckValues = new HashSet<>(standardComparison.getValues());
    Set<String> studyCheckValues = new HashSet<>(studyComparison.getValues());
    if (!standardCheckValues.equals(studyCheckValues)) {
      return false;
    }
    
    // findItem maps a study variable or value-level definition to its standard counterpart, and
    // the result must equal the standard comparison's item. A study item with no standard match
    // gives null, which equals only a null standard item.
    ItemModel studyItem = studyComparison.getItem();
    ItemModel standardItem = findItem(studyItem);
    return Objects.equals(standardItem, standardComparison.getItem());
  }
  
  @Override
  @Nullable
  public ValueLevelModel findValueLevel(@Nonnull String studySourceVariableName, @Nonnull OrConjunction studyOrConjunction) {
    // A null condition fails with NullPointerException before any lookup, even when the source
    // variable would not map.
    Objects.requireNonNull(studyOrConjunction);
    
    VariableModel standardSourceVariable = findVariable(studySourceVariableName);
    if (standardSourceVariable == null) {
      return null;
    }
    
    return standardSourceVariable.getValueLevel().stream()
        .filter(vlm -> isEquivalentOrConjunction(vlm, studyOrConjunction))
        .findFirst()
        .orElse(null);
  }
  
  /**
   * Handles an unresolved study condition. Only the standard side is resolved, and the study's AND
   * branches are used as built, with the same branch-count and any-order rules as the resolved
   * overload.
   */
  private boolean isEquivalentOrConjunction(
      @Nonnull ValueLevelModel standardVlm,
      @Nonnull OrConjunction studyOrConjunction) {
    
    try {
      ResolvedOrConjunction standardOrConjunction = standardVlm.resolveCondition(Collections.emptyList(), Collections.emptyList());
      if (standardOrConjunction == null) {
        return false;
      }
      
      Collection<ResolvedAndConjunction> standardAndConjunctions = standardOrConjunction.getAndConjunctions();
      Collection<AndConjunction> studyAndConjunctions = studyOrConjunction.getAndConjunctions();
      if (standardAndConjunctions.size() != studyAndConjunctions.size()) {
        return false;
      }
      
      return standardAndConjunctions.stream()
          .allMatch(lwc -> studyAndConjunctions.stream()
              .anyMatch(rwc -> isEquivalentAndConjunction(lwc, rwc)));
    } catch (EvaluationException exception) {
      return false;
    }
  }
  
  private boolean isEquivalentAndConjunction(
      @Nonnull ResolvedAndConjunction standardAndConjunction,
      @Nonnull AndConjunction studyAndConjunction) {
    
    Collection<ResolvedComparison> standardComparisons = standardAndConjunction.getComparisons();
    Collection<Comparison> studyComparisons = studyAndConjunction.getComparisons();
    if (standardComparisons.size() != studyComparisons.size()) {
      return false;
    }
    
    return standardComparisons.stream()
        .allMatch(lrc -> studyComparisons.stream()
            .anyMatch(rrc -> isEquivalentComparison(lrc, rrc)));
  }
  
  private boolean isEquivalentComparison(
      @Nonnull ResolvedComparison standardComparison,
      @Nonnull Comparison studyComparison) {
    
    if (standardComparison.getComparator() != studyComparison.getComparator()) {
      return false;
    }
    
    Set<String> standardCheckValues = new HashSet<>(standardComparison.getValues());
    Set<String> studyCheckValues = new HashSet<>(studyComparison.getValues());
    if (!standardCheckValues.equals(studyCheckValues)) {
      return false;
    }
    
    // The study side names its variable by identifier, which findVariable maps, so both exact and
    // templated names can match.
    VariableModel standardVariable = findVariable(studyComparison.getIdentifier());
    return Objects.equals(standardVariable, standardComparison.getItem());
  }
}
